/*
 * Stand-in for the JDBC-ODBC bridge (sun.jdbc.odbc.JdbcOdbcDriver), which left
 * the JDK in Java 8. It is not the bridge: it hands each data source on to an
 * H2 in-memory database of the same name, kept for the life of the JVM.
 * Accepts jdbc:odbc:<dsn>[;GUID=...][;SERVER=...][;Directory=...].
 */
package sun.jdbc.odbc;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class JdbcOdbcDriver implements Driver {
    private static final String TDP_NAME = "DefTdpName=";
    private final String prefix;

    static {
        register(new JdbcOdbcDriver());
    }

    public JdbcOdbcDriver() {
        this("jdbc:odbc:");
    }

    protected JdbcOdbcDriver(String prefix) {
        this.prefix = prefix;
    }

    protected static void register(Driver driver) {
        try {
            DriverManager.registerDriver(driver);
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(prefix);
    }

    /** The data source is the name after the prefix, or the DefTdpName value when there is one. */
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        String source = url.substring(prefix.length());
        int tdp = source.indexOf(TDP_NAME);
        if (tdp >= 0) {
            source = source.substring(tdp + TDP_NAME.length());
        }
        int end = source.indexOf(';');
        if (end >= 0) {
            source = source.substring(0, end);
        }
        return new org.h2.Driver().connect("jdbc:h2:mem:" + source + ";DB_CLOSE_DELAY=-1", info);
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion() {
        return 1;
    }

    public int getMinorVersion() {
        return 0;
    }

    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}

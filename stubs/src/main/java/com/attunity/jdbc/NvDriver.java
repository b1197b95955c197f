/*
 * Stand-in for the Attunity Connect JDBC driver (com.attunity.jdbc.NvDriver).
 * It is not Attunity: it hands each data source on to an H2 in-memory database
 * of the same name, as the ODBC stand-in does. Accepts
 * jdbc:attconnect:<name>;GUID=...;SERVER=...;Directory=... and
 * jdbc:attconnect://[subset;]DefTdpName=<name>;DsnConfig=...
 */
package com.attunity.jdbc;

import sun.jdbc.odbc.JdbcOdbcDriver;

public class NvDriver extends JdbcOdbcDriver {
    static {
        register(new NvDriver());
    }

    public NvDriver() {
        super("jdbc:attconnect:");
    }
}

/*
 * Runs XSQLProcessor on SQLS documents whose SQL elements each carry a schema, a type number, a
 * name and one or more CDATA statements. fire runs the statements of the matching schema in
 * ascending type order, after replacing keys with values from the map. A failing statement is
 * recorded and makes fire return false, while the statements after it still run. The main method
 * is started in a child JVM so its exit status and usage text can be checked.
 */
package com.jalnotor.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XSQLProcessorTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static String sqls(String body) {
		return "<SQLS>" + body + "</SQLS>";
	}

	private File file(String xml) throws Exception {
		File f = tmp.newFile();
		Files.write(f.toPath(), xml.getBytes("UTF-8"));
		return f;
	}

	/**
	 * Starts a new java process with this test's class path so the exit code of XSQLProcessor.main
	 * can be read, with stderr merged into the captured output.
	 */
	private int runMain(StringBuilder output, String... args) throws Exception {
		String[] command = new String[args.length + 4];
		command[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		command[1] = "-cp";
		command[2] = System.getProperty("java.class.path");
		command[3] = XSQLProcessor.class.getName();
		System.arraycopy(args, 0, command, 4, args.length);
		Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
		InputStream in = p.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Reading to end of stream before waitFor keeps the child from blocking on a full output
		// pipe.
		for (int b; (b = in.read()) != -1;) {
			out.write(b);
		}
		output.append(out.toString());
		return p.waitFor();
	}

	private static XSQLProcessor processor(String xml, String schema, HashMap values, Connection con) throws Exception {
		return new XSQLProcessor(new ByteArrayInputStream(xml.getBytes("UTF-8")), schema, values, con);
	}

	@Test
	public void statementsRunByTypeForTheSchemaWithSubstitution() throws Exception {
		Connection con = DriverManager.getConnection("jdbc:h2:mem:order");
		HashMap values = new HashMap();
		values.put("!TABLE!", "NAMES");
		// The insert comes before the create in the document, but type 1 runs before type 3, so
		// the table exists first. OTHER is skipped, and lowercase pst still matches PST.
		XSQLProcessor xsql = processor(sqls(
			"<SQL schema=\"PST\" type=\"3\" name=\"Rows\"><![CDATA[INSERT INTO !TABLE! VALUES ('pst')]]></SQL>"
			+ "<SQL schema=\"OTHER\" type=\"2\" name=\"Other\"><![CDATA[INSERT INTO !TABLE! VALUES ('other')]]></SQL>"
			+ "<SQL schema=\"pst\" type=\"1\" name=\"Table\"><![CDATA[CREATE TABLE !TABLE! (NAME VARCHAR(10))]]></SQL>"),
			"PST", values, con);
		assertTrue(xsql.fire(0, 20));
		xsql.close();
		assertTrue(xsql.getErrors().isEmpty());

		ResultSet rs = con.createStatement().executeQuery("SELECT NAME FROM NAMES");
		assertTrue(rs.next());
		assertEquals("pst", rs.getString(1));
		assertTrue(!rs.next());

		values.put("!PASSWORD!", "a$1\\b");
		// Replacement text is inserted literally, so a dollar sign and a backslash in a value stay
		// as they are.
		assertEquals("VALUES ('a$1\\b')", XSQLProcessor.substituteArgs("VALUES ('!PASSWORD!')", values));
	}

	@Test
	public void failedStatementMakesFireFalseAndIsCollected() throws Exception {
		Connection con = DriverManager.getConnection("jdbc:h2:mem:errors");
		XSQLProcessor xsql = processor(sqls("<SQL schema=\"PST\" type=\"1\" name=\"T\">"
			+ "<![CDATA[INSERT INTO MISSING VALUES (1)]]><![CDATA[CREATE TABLE T (ID INT)]]></SQL>"), null, null, con);
		assertTrue(!xsql.fire(0, 20));
		assertEquals(1, xsql.getErrors().size());
		// Each recorded error ends with a colon followed by the statement that failed.
		assertTrue(xsql.getErrors().get(0).toString().endsWith(":INSERT INTO MISSING VALUES (1)"));
		con.createStatement().executeQuery("SELECT COUNT(*) FROM T");
	}

	@Test
	public void mainRunsTheFileAndExitsNonZeroOnAFailedStatement() throws Exception {
		File sql = file(sqls("<SQL schema=\"PST\" type=\"1\" name=\"T\">"
			+ "<![CDATA[CREATE TABLE T (ID INT)]]><![CDATA[INSERT INTO T VALUES (1)]]>"
			+ "<![CDATA[INSERT INTO MISSING VALUES (1)]]></SQL>"));
		String url = "jdbc:h2:" + new File(tmp.getRoot(), "db").getPath();
		StringBuilder output = new StringBuilder();
		// The failing insert makes main exit with 1, yet the earlier create and insert stay in the
		// file database.
		assertEquals(1, runMain(output, sql.getPath(), url));
		assertTrue(output.toString(), output.indexOf("INSERT INTO MISSING VALUES (1)") >= 0);
		ResultSet rs = DriverManager.getConnection(url).createStatement().executeQuery("SELECT COUNT(*) FROM T");
		rs.next();
		assertEquals(1, rs.getInt(1));

		output.setLength(0);
		// Without the URL argument, main prints its usage and exits non-zero.
		assertTrue(runMain(output, sql.getPath()) != 0);
		assertTrue(output.toString(), output.toString().startsWith("Usage: XSQLProcessor"));
	}
}

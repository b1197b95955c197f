package com.jalnotor.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.sql.DriverManager;
import java.sql.ResultSet;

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
		for (int b; (b = in.read()) != -1;) {
			out.write(b);
		}
		output.append(out.toString());
		return p.waitFor();
	}

	@Test
	public void mainRunsTheFileAndExitsNonZeroOnAFailedStatement() throws Exception {
		File sql = file(sqls("<SQL schema=\"PST\" type=\"1\" name=\"T\">"
			+ "<![CDATA[CREATE TABLE T (ID INT)]]><![CDATA[INSERT INTO T VALUES (1)]]>"
			+ "<![CDATA[INSERT INTO MISSING VALUES (1)]]></SQL>"));
		String url = "jdbc:h2:" + new File(tmp.getRoot(), "db").getPath();
		StringBuilder output = new StringBuilder();
		assertEquals(1, runMain(output, sql.getPath(), url));
		assertTrue(output.toString(), output.indexOf("INSERT INTO MISSING VALUES (1)") >= 0);
		ResultSet rs = DriverManager.getConnection(url).createStatement().executeQuery("SELECT COUNT(*) FROM T");
		rs.next();
		assertEquals(1, rs.getInt(1));

		output.setLength(0);
		assertTrue(runMain(output, sql.getPath()) != 0);
		assertTrue(output.toString(), output.toString().startsWith("Usage: XSQLProcessor"));
	}
}

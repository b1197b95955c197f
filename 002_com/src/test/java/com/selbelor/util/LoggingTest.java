/*
 * Exercises the static Logging and LoggingImpl facilities. The tests cover per-level output files,
 * filtering by the current level, switching LoggingImpl between a servlet-context log and the
 * default Logging class, the -version banner, and logging of exceptions. All configuration is made
 * through static calls, so each test sets the outputs and level it relies on before it writes
 * anything.
 */
package com.selbelor.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LoggingTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void levelsAboveTheCurrentOneAreNotWritten() throws Exception {
		File file = tmp.newFile("log.txt");
		// WARN and INFO both point at one file, so a missing INFO line proves the level filter
		// worked and not that a different destination was used.
		Logging.setOutput(Logging.WARN, file.getPath());
		Logging.setOutput(Logging.INFO, file.getPath());
		Logging.setLevel(Logging.WARN);
		Logging.warn(this, "m", "written at WARN");
		Logging.info(this, "m", "not written at INFO");
		// The output is flushed before the file is read so that buffered text is not missed.
		Logging.getOutput(Logging.WARN).flush();

		String text = new String(Files.readAllBytes(file.toPath()));
		assertTrue(text, text.contains("com.selbelor.util.LoggingTest: m: written at WARN"));
		assertFalse(text, text.contains("not written"));
	}

	@Test
	public void servletLoggingWritesToTheServletContextLog() throws Exception {
		JettyContext jetty = new JettyContext();
		// Passing the web log class and the context sends LoggingImpl messages to the context log
		// that JettyContext captures.
		LoggingImpl.init(LoggingImpl.DEFAULT_WEBLOG_CLASS, jetty.context);
		LoggingImpl.log(this, "m", "through the context", Logging.ERR, null);
		LoggingImpl.log("a plain message", Logging.ALERT);
		assertTrue(jetty.logged(), jetty.logged().contains("com.selbelor.util.LoggingTest: m: through the context"));
		assertTrue(jetty.logged(), jetty.logged().contains("a plain message"));

		// With no arguments, init switches back to the default class, so later messages must not
		// reach the Jetty buffer.
		LoggingImpl.init();
		LoggingImpl.log("back on Logging", Logging.ALERT);
		assertFalse(jetty.logged(), jetty.logged().contains("back on Logging"));
	}

	@Test
	public void mainWithVersionPrintsTheHeader() {
		// System.out is swapped for a buffer and restored in finally, so a failure in main cannot
		// leave other tests printing into it.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			Logging.main(new String[] {"-version"});
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString(), printed.toString().startsWith("$Header: "));
	}

	@Test
	public void exceptionsReachTheLogOfTheDefaultLoggingClass() throws Exception {
		File file = tmp.newFile("log.txt");
		// ALERT and ERR both write to one file, so both exception messages land there whichever of
		// these levels they use.
		Logging.setOutput(Logging.ALERT, file.getPath());
		Logging.setOutput(Logging.ERR, file.getPath());
		LoggingImpl.init();
		LoggingImpl.log("a message", new Exception("first cause"));
		LoggingImpl.log(this, "m", "an object's message", Logging.ERR, new Exception("second cause"));
		Logging.getOutput(Logging.ALERT).flush();

		String text = new String(Files.readAllBytes(file.toPath()));
		assertTrue(text, text.contains("first cause"));
		assertTrue(text, text.contains("second cause"));
	}
}

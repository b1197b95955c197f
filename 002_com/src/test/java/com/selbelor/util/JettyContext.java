/*
 * Starts an embedded Jetty server with one servlet context handler and gives tests that handler's
 * ServletContext. The handler's logger writes into the public in-memory buffer, so tests can read
 * back whatever was logged through the context.
 */
package com.selbelor.util;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.servlet.ServletContext;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.util.log.StdErrLog;

/**
 * Test helper: the ServletContext of a started Jetty server (no connector),
 * whose log is kept in memory.
 */
public class JettyContext {
	public final ByteArrayOutputStream log = new ByteArrayOutputStream();
	public final ServletContext context;

	public JettyContext() throws Exception {
		Server server = new Server();
		ServletContextHandler handler = new ServletContextHandler();
		StdErrLog logger = new StdErrLog("context");
		// The print stream flushes on each println, so logged() sees every finished line at once.
		logger.setStdErrStream(new PrintStream(log, true));
		handler.setLogger(logger);
		server.setHandler(handler);
		server.start();
		context = handler.getServletContext();
	}

	public String logged() {
		// The buffer is decoded with the platform default charset.
		return log.toString();
	}
}

/*
 * Runs a small query service in embedded Jetty. init sets up logging, selects the PSTAFConnector
 * connector, starts the cache flush thread and fires the statements of /demo.xml on the demo data
 * source. Each POST body is parsed and routed, and a Query request has its first query run on the
 * connection it names, with the result returned as XML. Any failure gives status 400 and an Error
 * document holding the message and the posted body.
 */
package com.jalnotor.example;

import com.jalnotor.app.ErrorMessenger;
import com.jalnotor.datasource.FlushPool;
import com.jalnotor.datasource.PSTConnector;
import com.jalnotor.datasource.PSTQueryArchive;
import com.jalnotor.xml.PSTDocBuilder;
import com.jalnotor.xml.PSTRouterFactory;
import com.jalnotor.xml.XMLQueryProcessor;
import com.jalnotor.xml.XSQLProcessor;
import com.selbelor.util.Logging;
import com.selbelor.util.LoggingImpl;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.sql.Connection;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.transform.TransformerException;

import org.apache.xerces.parsers.DOMParser;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.xml.sax.InputSource;

/**
 * Example, not a test: the query service of PSTCOMMON as a servlet in embedded Jetty.
 * Start it with QueryServlet [port] (8080 when none) and POST a queryPST document to /query.
 */
public class QueryServlet extends HttpServlet {
	private static final String DEMO_DSN = "PSTDEMO";

	public void init() throws ServletException {
		LoggingImpl.init(LoggingImpl.DEFAULT_WEBLOG_CLASS, getServletContext());
		// Later calls use getConnector() without a class name and rely on this choice.
		PSTConnector.getConnector("com.jalnotor.datasource.PSTAFConnector");
		new FlushPool().start();
		try {
			Connection con = PSTConnector.getConnector().getConnection(DEMO_DSN, null, null, null, false);
			XSQLProcessor demo = new XSQLProcessor(getClass().getResourceAsStream("/demo.xml"), null, con);
			// Runs the demo statements whose type numbers lie between 0 and 20, in ascending type
			// order.
			demo.fire(0, 20);
			demo.close();
		} catch (Exception e) {
			throw new ServletException(e);
		}
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		StringBuffer body = new StringBuffer();
		Reader in = request.getReader();
		char[] buffer = new char[4096];
		// Reads until read stops returning data, collecting the whole body first so it can also be
		// echoed in an error reply.
		for (int n; (n = in.read(buffer)) > 0;) {
			body.append(buffer, 0, n);
		}
		response.setContentType("text/xml");
		try {
			DOMParser parser = new DOMParser();
			// External general and parameter entities and external DTDs are not loaded, so parsing
			// reads only the posted text.
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			parser.parse(new InputSource(new StringReader(body.toString())));
			// routeDocument returns an XMLQueryProcessor for Query documents and null for other
			// types, and the instanceof check rejects the null.
			Object processor = PSTRouterFactory.routeDocument(parser.getDocument());
			if (!(processor instanceof XMLQueryProcessor)) {
				throw new Exception("Not a Query request");
			}
			XMLQueryProcessor query = (XMLQueryProcessor)processor;
			Connection con = PSTConnector.getConnector().getConnection(query.getConnectString(), query.getPSTDir(),
				query.getGUID(), query.getServer(), false);
			PSTQueryArchive archive = new PSTQueryArchive(con, query.getQueries()[0]);
			new PSTDocBuilder(archive.getResultSet(), "XML", query.getGUID()).getXML(response.getOutputStream());
		} catch (Exception e) {
			// The status has to be set before the error body is written, because the response is
			// committed once output flushes.
			response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			try {
				new ErrorMessenger(e.toString(), HttpServletResponse.SC_BAD_REQUEST, body.toString(),
					Logging.getCurrentDate()).getXML(response.getOutputStream());
			} catch (TransformerException te) {
				throw new ServletException(te);
			}
		}
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server(new InetSocketAddress("localhost", args.length > 0 ? Integer.parseInt(args[0]) : 8080));
		ServletContextHandler context = new ServletContextHandler();
		// Init order 0 makes Jetty create the servlet and run init at startup instead of at the
		// first request.
		context.addServlet(QueryServlet.class, "/query").setInitOrder(0);
		server.setHandler(context);
		server.start();
		server.join();
	}
}

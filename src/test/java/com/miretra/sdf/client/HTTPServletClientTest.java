/*
 * Starts HTTPServletClient in an embedded Jetty on a loopback address with a free port and session
 * support, then queries it over HTTP with java.net.http clients. start builds a new server for
 * each test and tearDown stops it. The shared client keeps cookies, so its requests stay in one
 * session and show rising turn numbers, while a fresh client without cookies begins a new
 * dialogue.
 */
package com.miretra.sdf.client;

import static org.junit.Assert.*;

import com.miretra.sdf.RmiTestSupport;

import java.net.CookieManager;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.After;
import org.junit.Test;

/**
 * The servlet in its host, an embedded Jetty on a loopback port, asked over real HTTP.
 */
public class HTTPServletClientTest {

	private Server server;
	/**
	 * The CookieManager returns the session cookie on each request, which is what keeps
	 * consecutive queries from this client in one dialogue.
	 */
	private final HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

	private String start(String managerConfig) throws Exception {
		// Port 0 lets the OS choose a free port, which the return line reads back from the
		// connector. The server is assigned before anything can fail, so tearDown can still stop
		// it when init throws.
		server = new Server(new InetSocketAddress("127.0.0.1", 0));
		// SESSIONS turns on HttpSession support; without it there would be no session cookie and
		// turns could not continue between requests.
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		ServletHolder holder = new ServletHolder(new HTTPServletClient());
		// A null config leaves out the init parameter, which initWithoutManagerConfigFails relies
		// on to make the servlet's init fail.
		if (managerConfig != null) {
			holder.setInitParameter("manager.config", managerConfig);
		}
		holder.setInitParameter("content.type", "application/xml; charset=UTF-8");
		context.addServlet(holder, "/query");
		server.setHandler(context);
		server.start();
		return "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/query";
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
	}

	private HttpResponse<String> send(HttpRequest.Builder request) throws Exception {
		return client.send(request.build(), HttpResponse.BodyHandlers.ofString());
	}

	@Test
	public void queriesByGetAndPostAreAnsweredInTheSessionsDialogue() throws Exception {
		String url = RmiTestSupport.newUrl("Servlet");
		String config = RmiTestSupport.writeConfig(url,
				RmiTestSupport.iomode(RmiTestSupport.balancer("LocalOnly")) + RmiTestSupport.LOCAL_NETWORK).toURI().toString();
		String address = start(config);

		HttpResponse<String> first = send(HttpRequest.newBuilder(URI.create(address + "?query=h%C3%A9llo")));
		assertEquals(200, first.statusCode());
		assertTrue(first.headers().firstValue("Content-Type").get().startsWith("application/xml"));
		assertTrue(first.body(), first.body().contains("network=\"sample.opal\"") && first.body().contains("turn=\"1\">h\u00e9llo</answer>"));

		// A POST with a form body from the same client carries the same cookie, so it continues as
		// turn 2.
		HttpResponse<String> second = send(HttpRequest.newBuilder(URI.create(address))
				.header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString("query=again")));
		assertTrue(second.body(), second.body().contains("turn=\"2\">again<"));

		// A new HttpClient has no cookie handler, so it gets a new session whose dialogue starts
		// again at turn 1.
		HttpResponse<String> other = HttpClient.newHttpClient().send(
				HttpRequest.newBuilder(URI.create(address + "?query=hi")).build(), HttpResponse.BodyHandlers.ofString());
		assertTrue("another session is another dialogue: " + other.body(), other.body().contains("turn=\"1\""));

		// A request with no query parameter must be answered with status 500.
		assertEquals(500, send(HttpRequest.newBuilder(URI.create(address))).statusCode());
	}

	@Test
	public void initWithoutManagerConfigFails() throws Exception {
		try {
			start(null);
			fail("the servlet needs a manager config");
		} catch (javax.servlet.ServletException e) {
			assertEquals("No config file specified for the SDF Manager", e.getMessage());
		}
	}
}

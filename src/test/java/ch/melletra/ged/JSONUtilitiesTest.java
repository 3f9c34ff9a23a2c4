package ch.melletra.ged;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import ch.melletra.ged.JSONUtilities.RequestMethod;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class JSONUtilitiesTest {

	private HttpServer server;
	private String url;
	// What the server last received
	private volatile String method, contentType, authorization, body;

	@Before
	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::answer);
		server.start();
		url = "http://localhost:" + server.getAddress().getPort();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	// Records the request; /fail answers 503, any other path a JSON object over several lines
	private void answer(HttpExchange pExchange) throws IOException {
		method = pExchange.getRequestMethod();
		contentType = pExchange.getRequestHeaders().getFirst("Content-Type");
		authorization = pExchange.getRequestHeaders().getFirst("Authorization");
		body = new String(pExchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		if (pExchange.getRequestURI().getPath().equals("/fail")) {
			pExchange.sendResponseHeaders(503, -1);
		} else {
			byte[] answer = "{\n  \"a\": 1,\n\t\"b\": \"x y\"\n}\n".getBytes(StandardCharsets.UTF_8);
			pExchange.sendResponseHeaders(200, answer.length);
			try (OutputStream os = pExchange.getResponseBody()) {
				os.write(answer);
			}
		}
		pExchange.close();
	}

	@Test
	public void postWithTokenSendsJsonAndReadsTrimmedLines() throws Exception {
		String answer = JSONUtilities.read(JSONUtilities.write(url, RequestMethod.POST, "{\"q\": 2}", "TOKEN"));
		assertEquals("{\"a\": 1,\"b\": \"x y\"}", answer);
		assertEquals("POST", method);
		assertEquals("application/json", contentType);
		assertEquals("bearer TOKEN", authorization);
		assertEquals("{\"q\": 2}", body);
	}

	@Test
	public void getWithoutBodyOrTokenGoesOutOnRead() throws Exception {
		HttpURLConnection con = JSONUtilities.write(url, RequestMethod.GET, null, null);
		assertNull(method);
		JSONUtilities.read(con);
		assertEquals("GET", method);
		assertEquals("application/x-www-form-urlencoded", contentType);
		assertNull(authorization);
		assertEquals("", body);
	}

	@Test
	public void postWithoutBodyOrTokenSendsEmptyObjectAsForm() throws Exception {
		JSONUtilities.read(JSONUtilities.write(url, RequestMethod.POST, null, null));
		assertEquals("POST", method);
		assertEquals("application/x-www-form-urlencoded", contentType);
		assertEquals("{}", body);
	}

	@Test
	public void errorsThrow() {
		Exception status = assertThrows(Exception.class, () -> JSONUtilities.read(JSONUtilities.write(url + "/fail", RequestMethod.GET, null, null)));
		assertTrue(status.getMessage(), status.getMessage().endsWith("Code : 503; response message : Service Unavailable"));
		Exception malformed = assertThrows(Exception.class, () -> JSONUtilities.write("no url", RequestMethod.GET, null, null));
		assertTrue(malformed.getMessage().startsWith("Malformed URL"));
		Exception none = assertThrows(Exception.class, () -> JSONUtilities.read(null));
		assertTrue(none.getMessage().startsWith("HttpURLConnection is null"));
	}
}

/*
 * Checks Main's HTTP messages against a local HttpServer bound to a free port. The server records
 * each request's method and URI, Content-Type, User-Agent and body in received, and answers with
 * whatever bytes reply holds, so each test sets reply before delivering. Requests by handle take
 * their address and body from engine answers set by request, and closedUrl gives a port with
 * nothing listening to drive the error path. Binary replies are compared through ISO-8859-1, which
 * maps every byte to one character, so getBytes returns the exact bytes.
 */
package com.melratec.geoidmanager;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class NetworkTest extends MainRun {
	HttpServer server;
	byte[] reply;
	List<String> received = new ArrayList<String>();

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, which url reads back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + "\n"
					+ exchange.getRequestHeaders().getFirst("Content-Type") + "\n"
					+ exchange.getRequestHeaders().getFirst("User-Agent") + "\n"
					+ new String(exchange.getRequestBody().readAllBytes(), UTF_8));
			exchange.sendResponseHeaders(200, reply.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(reply);
			}
		});
		server.start();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	static String closedUrl() throws Exception {
		// The socket closes on return, so the port is known but nothing is left listening on it.
		try (ServerSocket socket = new ServerSocket(0)) {
			return "http://127.0.0.1:" + socket.getLocalPort() + "/";
		}
	}

	static void request(long handle, String address, String body) {
		// Parameter 1 is the address and parameter 2 the body, both keyed by the handle.
		Engine.Answer("Main.GetNativeStringParametersForH52\n" + handle + "\n1", address);
		Engine.Answer("Main.GetNativeStringParametersForH52\n" + handle + "\n2", body);
	}

	@Test
	public void getHandsTheBodyBackUnderTheKey() {
		reply = "height 312.5".getBytes(UTF_8);
		// Message 80 carries a key and a URL; the body comes back under that key.
		deliver(80, "K80\t" + url("/geoid?x=1"));
		assertEquals("GET /geoid?x=1", received.get(0).split("\n")[0]);
		assertEquals("K80\nheight 312.5", last("Main.SetNativeDataStringExt"));
	}

	@Test
	public void formPostHandsTheReplyOrTheErrorBackUnderTheHandle() throws Exception {
		reply = "accepted".getBytes(UTF_8);
		request(7, url("/post"), "a=1&b=two");
		deliver(82, "7");
		String[] got = received.get(0).split("\n");
		assertEquals("POST /post", got[0]);
		assertEquals("application/x-www-form-urlencoded", got[1]);
		// The User-Agent ends with Android_ and the OS release.
		assertTrue(got[2].endsWith("/Android_" + Build.VERSION.RELEASE));
		assertEquals("a=1&b=two", got[3]);
		assertEquals("7\naccepted", last("Main.SetNativeDataStringForH52"));

		request(8, closedUrl(), "a=1");
		deliver(82, "8");
		String error = last("Main.SetNativeDataErrorForH52");
		assertNotNull(error);
		// On failure the error goes back through a separate call, still under the handle.
		assertTrue(error.startsWith("8\n"));
	}

	@Test
	public void binaryPostHandsTheReplyBytesBackOrTheError() throws Exception {
		reply = new byte[] { 0, 1, (byte) 0xfe, 10, 65 };
		request(9, url("/bin"), "q=1");
		deliver(84, "9");
		assertEquals("q=1", received.get(0).split("\n")[3]);
		// The reply arrives as handle, length and raw bytes; the limit of 3 keeps any newline
		// inside the bytes, such as the 10 here, in the last part.
		String[] got = last("Main.SetNativeDataArray").split("\n", 3);
		assertEquals("9", got[0]);
		assertEquals("5", got[1]);
		assertArrayEquals(reply, got[2].getBytes(ISO_8859_1));

		request(10, closedUrl(), "q=1");
		deliver(84, "10");
		assertTrue(last("Main.SetNativeDataErrorForH52").startsWith("10\n"));
	}

	@Test
	public void downloadHandsTheWholeBodyBackUnderTheFileName() {
		reply = new byte[5000];
		// Multiplying by 7 cycles through every byte value, so any cut or recoding of the body
		// would show.
		for (int i = 0; i < reply.length; i++) reply[i] = (byte) (i * 7);
		deliver(83, "tiles.bin\t" + url("/tiles.bin"));
		// The result arrives after deliver returns, so this polls for up to about five seconds.
		for (int i = 0; i < 500 && last("Downloader.SetNativeDataArray") == null; i++) pause(10);
		String[] got = last("Downloader.SetNativeDataArray").split("\n", 3);
		assertEquals("tiles.bin", got[0]);
		assertEquals("5000", got[1]);
		assertArrayEquals(reply, got[2].getBytes(ISO_8859_1));

		// A second download on the same Downloader leaves the first one's URL and name alone.
		server.createContext("/slow", exchange -> {
			// The slow path holds its reply for 300 ms so the second download starts while the
			// first is still running.
			pause(300);
			exchange.sendResponseHeaders(200, 4);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write("slow".getBytes(UTF_8));
			}
		});
		Downloader downloader = new Downloader(main, null);
		downloader.Download(url("/slow"), "first.bin");
		downloader.Download(url("/tiles.bin"), "second.bin");
		// Three results in all: the earlier tiles.bin plus both downloads here.
		for (int i = 0; i < 500 && count("Downloader.SetNativeDataArray") < 3; i++) pause(10);
		List<String> calls = Arrays.asList(Engine.Calls());
		assertTrue(calls.contains("Downloader.SetNativeDataArray\nfirst.bin\n4\nslow"));
		assertTrue(calls.contains("Downloader.SetNativeDataArray\nsecond.bin\n5000\n" + new String(reply, ISO_8859_1)));
	}
}

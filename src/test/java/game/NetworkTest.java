/*
 * Exercises the engine's HTTP download manager and its socket client against real servers on
 * loopback ports, and reads back the engine callbacks that ShadowNatives records. Each download
 * has a slot taken from BpHttpDownloadManager_ObjectIndex_Get and an address that its callbacks
 * carry back, so the helpers match callbacks by address. Socket callbacks come from the engine's
 * network threads, so the tests poll for them rather than reading once. stopServers runs after
 * each test, closing both servers and disconnecting the socket so that no test inherits a live
 * connection.
 */
package game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import engine.ShadowNatives;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

public class NetworkTest extends GameTestBase {
	private HttpServer http;
	private ServerSocket socketServer;

	@After
	public void stopServers() throws Exception {
		// Each server is stopped only if the test started it; stop(0) does not wait for exchanges
		// in progress.
		if (http != null) {
			http.stop(0);
		}
		if (socketServer != null) {
			socketServer.close();
		}
		engine("NetworkDisconnect");
	}

	/** answers /echo with the request's method, content type, X-Game header and body; /slow after 3 s */
	private String startHttp() throws Exception {
		// Binding port 0 lets the system choose a free port, which the returned base URL carries.
		http = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		http.createContext("/echo", (HttpExchange exchange) -> {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			// The body is copied byte by byte to end of stream, so a GET's empty body leaves the
			// last field empty.
			for (int n; (n = in.read()) >= 0; ) {
				body.write(n);
			}
			// A missing header comes back from getFirst as null and is joined as the text "null",
			// as in the GET case.
			byte[] reply = (exchange.getRequestMethod() + "|" + exchange.getRequestHeaders().getFirst("Content-Type")
					+ "|" + exchange.getRequestHeaders().getFirst("X-Game") + "|" + body).getBytes("UTF-8");
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		http.createContext("/slow", (HttpExchange exchange) -> {
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
			}
			// A length of -1 sends no body; the three-second sleep is what the timeout test
			// depends on.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		http.start();
		return "http://localhost:" + http.getAddress().getPort();
	}

	/**
	 * Takes a fresh slot, uses 500 plus that slot as the address, waits for the end callback and
	 * decodes its buffer, of which the first args[1] bytes are the body. The length comes from the
	 * first recorded end call, so the log must be cleared between downloads.
	 */
	private String download(String url, String post, String fileName, String contentType, String keys, String values) throws Exception {
		int slot = (Integer) engine("BpHttpDownloadManager_ObjectIndex_Get");
		engine("BpHttpDownload_Download_Start", url, post, fileName, 0, slot, 500 + slot, contentType, keys, values);
		return new String((byte[]) await("nativeBpHttpDownloadRecvEnd").args[0], 0, (Integer) sent("nativeBpHttpDownloadRecvEnd").get(0).args[1], "UTF-8");
	}

	@Test
	public void downloadsGetAndPostAndReportEachStep() throws Exception {
		String base = startHttp();
		assertEquals("GET|null|null|", download(base + "/echo", null, null, null, null, null));
		// Worked: on a fresh manager the slot is 0, so the address is 500; the received count 14
		// is the length of "GET|null|null|".
		assertEquals("[nativeBpHttpDownlaodRecvStart[1024000, 500], nativeBpHttpDownloadRecving[14, 500]]",
				"[" + sent("nativeBpHttpDownlaodRecvStart").get(0) + ", " + sent("nativeBpHttpDownloadRecving").get(0) + "]");
		assertEquals(500, sent("nativeBpHttpDownloadRecvEnd").get(0).args[2]);

		ShadowNatives.clear();
		// With a content type and JSON arrays of keys and values, each key is sent as a header, so
		// X-Game arrives as 7.
		assertEquals("POST|application/json|7|{\"score\":10}",
				download(base + "/echo", "{\"score\":10}", null, "application/json", "[\"X-Game\"]", "[\"7\"]"));

		ShadowNatives.clear();
		// Given a file name, the post goes out as multipart form data with the body as an
		// octet-stream part.
		String multipart = download(base + "/echo", "SAVE", "save.dat", null, null, null);
		assertTrue(multipart, multipart.startsWith("POST|multipart/form-data; boundary=0xbOuNdArY|null|"));
		assertTrue(multipart.contains("filename=\"save.dat\"\r\nContent-Type: application/octet-stream\r\n\r\nSAVE\r\n--0xbOuNdArY--"));
	}

	/** a download in a slot of its own; the engine takes one per download */
	private int start(String url, int address) throws Exception {
		// Passing null for the post, the file name and the headers makes a plain GET.
		int slot = (Integer) engine("BpHttpDownloadManager_ObjectIndex_Get");
		engine("BpHttpDownload_Download_Start", url, null, null, 0, slot, address, null, null, null);
		return slot;
	}

	/**
	 * Collects the argument lists of failure callbacks whose first argument is one of the given
	 * addresses, in recorded order, so a duplicate report would show.
	 */
	private static String failures(int... addresses) {
		java.util.List<String> failures = new java.util.ArrayList<>();
		for (ShadowNatives.Call call : sent("nativeBpHttpDownloadRecvFailed")) {
			for (int address : addresses) {
				if (call.args[0].equals(address)) {
					failures.add(java.util.Arrays.toString(call.args));
				}
			}
		}
		return failures.toString();
	}

	/** waits for the failure of the download with that address */
	private static void awaitFailure(int address) throws Exception {
		// Polls up to 500 times at 10 ms, about five seconds, before failing.
		for (int i = 0; i < 500; i++) {
			for (ShadowNatives.Call call : sent("nativeBpHttpDownloadRecvFailed")) {
				if (call.args[0].equals(address)) {
					return;
				}
			}
			Thread.sleep(10);
		}
		fail("download " + address + " reported no failure");
	}

	@Test
	public void failedDownloadsReportFailureAndACancelIsReportedOnce() throws Exception {
		String base = startHttp();
		int slot = (Integer) engine("BpHttpDownloadManager_ObjectIndex_Get");
		// A one-second timeout on a request the server holds for three seconds must fail within
		// 2.5 seconds, which shows the timeout ended it and not the reply.
		engine("BpHttpDownload_TimeoutInterval_Set", 1, slot);
		long started = System.nanoTime();
		engine("BpHttpDownload_Download_Start", base + "/slow", null, null, 0, slot, 41, null, null, null);
		awaitFailure(41);
		assertTrue(System.nanoTime() - started < 2500000000L);

		int malformed = start("not a url", 42);
		awaitFailure(42);

		// Binding and closing a socket yields a local port with nothing listening, so the
		// connection is refused.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		start("http://localhost:" + closed.getLocalPort() + "/", 43);
		awaitFailure(43);

		// An HTTP 404 is reported as a failure as well.
		int missing = start(base + "/missing", 46);
		awaitFailure(46);
		// each failure is reported once, and its connection and thread are released
		Thread.sleep(300);
		// The pause gives any second report time to arrive; each failed address must appear once,
		// with 1 as its second argument.
		assertEquals("[[42, 1], [43, 1], [46, 1]]", failures(42, 43, 46));
		for (int failed : new int[] {malformed, missing}) {
			// After a failure the download object holds no connection and no post thread.
			Object download = com.GalroRen.Network.BpHttpDownloadManager.GetInstance().HttpDownload_Get(failed);
			assertNull(field(download, "http"));
			assertNull(field(download, "m_PostTypeThread"));
		}

		ShadowNatives.clear();
		int cancelled = (Integer) engine("BpHttpDownloadManager_ObjectIndex_Get");
		// A slot cancelled before its start reports a cancel with its address, once, and never an
		// end.
		engine("BpHttpDownload_Download_Cancel", cancelled);
		engine("BpHttpDownload_Download_Start", base + "/echo", null, null, 0, cancelled, 44, null, null, null);
		assertEquals("[44]", java.util.Arrays.toString(await("nativeBpHttpDownloadRecvCancel").args));
		Thread.sleep(300);
		assertEquals(1, sent("nativeBpHttpDownloadRecvCancel").size());
		assertTrue(sent("nativeBpHttpDownloadRecvEnd").isEmpty());

		// slots come free again on delete
		engine("BpHttpDownloadManager_ObjectDelete", slot);
		// The deleted index is handed out again, and the next call gives cancelled plus one, since
		// each ObjectIndex_Get keeps the index it returns.
		assertEquals(slot, engine("BpHttpDownloadManager_ObjectIndex_Get"));
		assertEquals(cancelled + 1, engine("BpHttpDownloadManager_ObjectIndex_Get"));
	}

	@Test
	public void withoutNetworkADownloadFailsWithoutARequest() throws Exception {
		String base = startHttp();
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With every network info removed, the download reports failure with no start callback,
		// and the connectivity query answers false.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		shadowOf(cm).setActiveNetworkInfo(null);
		start(base + "/echo", 45);
		assertEquals("[45, 1]", java.util.Arrays.toString(await("nativeBpHttpDownloadRecvFailed").args));
		assertTrue(sent("nativeBpHttpDownlaodRecvStart").isEmpty());
		assertEquals(false, engine("IsInternetConnectable"));
	}

	/** the types of the socket callbacks the engine has had, in order */
	private static String socketEvents() {
		StringBuilder events = new StringBuilder();
		for (ShadowNatives.Call call : sent("nativeNetwork_Callback")) {
			events.append(call.args[0]).append(' ');
		}
		return events.toString().trim();
	}

	private static void awaitSocketEvents(String events) throws InterruptedException {
		// Polls about five seconds for the exact sequence, then asserts it so that a mismatch
		// shows both sequences.
		for (int i = 0; i < 500 && !socketEvents().equals(events); i++) {
			Thread.sleep(10);
		}
		assertEquals(events, socketEvents());
	}

	/**
	 * Decodes the buffer of the callback at that index in the log, using its length argument.
	 */
	private static String reply(int index) throws Exception {
		ShadowNatives.Call read = sent("nativeNetwork_Callback").get(index);
		return new String((byte[]) read.args[1], 0, (Integer) read.args[2], "UTF-8");
	}

	@Test
	public void socketSendsThroughTheNetworkThreadAndReadsTheReply() throws Exception {
		assertEquals(true, engine("IsInternetConnectable"));
		socketServer = new ServerSocket(0);
		final int port = socketServer.getLocalPort();
		// answers one packet on each of two connections, then closes the second
		Thread peer = new Thread(() -> {
			// The first connection stays open while the second is served, since the second accept
			// sits inside the first's try block; each closes when its block ends.
			try (Socket first = socketServer.accept()) {
				echo(first);
				try (Socket second = socketServer.accept()) {
					echo(second);
				}
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		peer.start();

		// The engine waits to send until the callback of type 6 has arrived after connecting; 0 is
		// the success return.
		assertEquals(0, engine("BpNetwork_ConnectWithDomain", "localhost", port));
		assertEquals(true, engine("IsSocketConnectable"));
		engine("BpNetwork_TimeoutInterval_Set", 1);
		awaitSocketEvents("6");

		// The reply comes back as a callback of type 12 whose buffer holds "re:ping".
		assertEquals(0, engine("BpNetwork_Send", "ping".getBytes("UTF-8"), 4));
		awaitSocketEvents("6 12");
		assertEquals("re:ping", reply(1));

		// connected anew, a new receive thread reads the replies
		ShadowNatives.clear();
		assertEquals(0, engine("BpNetwork_Connect", "localhost", port));
		awaitSocketEvents("6");
		assertEquals(0, engine("BpNetwork_Send", "pong".getBytes("UTF-8"), 4));
		// then the server closes: the engine is told it was disconnected
		awaitSocketEvents("6 12 4");
		assertEquals("re:pong", reply(1));

		engine("NetworkDisconnect");
		assertEquals(false, engine("IsSocketConnectable"));
		// a failure is still reported where its log can't be written
		File log = new File(activity.getExternalCacheDir().getAbsolutePath() + "data/files/exception.txt");
		log.delete();
		assertTrue(log.mkdirs());
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		assertEquals(-1, engine("BpNetwork_Connect", "localhost", closed.getLocalPort()));
	}

	/** an engine that connects again from its callback when the server closes, once */
	@Implements(com.GalroRen.JNI.Natives.class)
	public static class ReconnectingNatives extends ShadowNatives {
		/**
		 * Both fields are volatile because the callback runs on the engine's network thread while
		 * the test reads them on its own.
		 */
		static volatile int port;
		static volatile boolean reconnected;

		@Implementation
		protected static void nativeNetwork_Callback(int type, byte[] buffer, int length) {
			ShadowNatives.nativeNetwork_Callback(type, buffer, length);
			// Zeroing port before Connect makes the reconnect happen once, and reconnected is set
			// only after Connect has returned.
			if (type == 4 && port != 0) {
				int again = port;
				port = 0;
				com.GalroRen.Network.BpNetwork.GetInstance().Connect("localhost", again);
				reconnected = true;
			}
		}
	}

	@Test
	@Config(shadows = ReconnectingNatives.class)
	public void aConnectFromTheEnginesCallbackIsReadByTheNextThread() throws Exception {
		socketServer = new ServerSocket(0);
		ReconnectingNatives.port = socketServer.getLocalPort();
		ReconnectingNatives.reconnected = false;
		Thread peer = new Thread(() -> {
			try {
				// Serves two connections in turn, echoing one packet on each and closing it, so
				// each reply is followed by a close event.
				for (int i = 0; i < 2; i++) {
					try (Socket client = socketServer.accept()) {
						echo(client);
					}
				}
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		peer.start();

		assertEquals(0, engine("BpNetwork_Connect", "localhost", ReconnectingNatives.port));
		awaitSocketEvents("6");
		assertEquals(0, engine("BpNetwork_Send", "ping".getBytes("UTF-8"), 4));
		// the server closes, and the engine connects again from that callback
		awaitSocketEvents("6 12 4 6");
		// Connect ends by clearing the sent flag, so the send waits until it has returned
		for (int i = 0; i < 500 && !ReconnectingNatives.reconnected; i++) {
			Thread.sleep(10);
		}
		assertEquals(0, engine("BpNetwork_Send", "pong".getBytes("UTF-8"), 4));
		awaitSocketEvents("6 12 4 6 12 4");
		// Index 4 is the second reply in the sequence 6 12 4 6 12 4.
		assertEquals("re:pong", reply(4));
	}

	/**
	 * Reads up to four bytes, the size of each packet sent, answers with "re:" in front of them,
	 * then waits 200 ms before the caller's try block closes the socket.
	 */
	private static void echo(Socket client) throws Exception {
		byte[] buffer = new byte[4];
		int read = client.getInputStream().read(buffer);
		OutputStream out = client.getOutputStream();
		out.write(("re:" + new String(buffer, 0, read, "UTF-8")).getBytes("UTF-8"));
		out.flush();
		Thread.sleep(200);
	}
}

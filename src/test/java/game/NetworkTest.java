package game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import engine.ShadowNatives;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

public class NetworkTest extends GameTestBase {
	private HttpServer http;
	private ServerSocket socketServer;

	@After
	public void stopServers() throws Exception {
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
		http = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		http.createContext("/echo", (HttpExchange exchange) -> {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			for (int n; (n = in.read()) >= 0; ) {
				body.write(n);
			}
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
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		http.start();
		return "http://localhost:" + http.getAddress().getPort();
	}

	private String download(String url, String post, String fileName, String contentType, String keys, String values) throws Exception {
		int slot = (Integer) engine("BpHttpDownloadManager_ObjectIndex_Get");
		engine("BpHttpDownload_Download_Start", url, post, fileName, 0, slot, 500 + slot, contentType, keys, values);
		return new String((byte[]) await("nativeBpHttpDownloadRecvEnd").args[0], 0, (Integer) sent("nativeBpHttpDownloadRecvEnd").get(0).args[1], "UTF-8");
	}

	@Test
	public void downloadsGetAndPostAndReportEachStep() throws Exception {
		String base = startHttp();
		assertEquals("GET|null|null|", download(base + "/echo", null, null, null, null, null));
		assertEquals("[nativeBpHttpDownlaodRecvStart[1024000, 500], nativeBpHttpDownloadRecving[14, 500]]",
				"[" + sent("nativeBpHttpDownlaodRecvStart").get(0) + ", " + sent("nativeBpHttpDownloadRecving").get(0) + "]");
		assertEquals(500, sent("nativeBpHttpDownloadRecvEnd").get(0).args[2]);

		ShadowNatives.clear();
		assertEquals("POST|application/json|7|{\"score\":10}",
				download(base + "/echo", "{\"score\":10}", null, "application/json", "[\"X-Game\"]", "[\"7\"]"));

		ShadowNatives.clear();
		String multipart = download(base + "/echo", "SAVE", "save.dat", null, null, null);
		assertTrue(multipart, multipart.startsWith("POST|multipart/form-data; boundary=0xbOuNdArY|null|"));
		assertTrue(multipart.contains("filename=\"save.dat\"\r\nContent-Type: application/octet-stream\r\n\r\nSAVE\r\n--0xbOuNdArY--"));
	}

	/** a download in a slot of its own; the engine takes one per download */
	private void start(String url, int address) throws Exception {
		int slot = (Integer) engine("BpHttpDownloadManager_ObjectIndex_Get");
		engine("BpHttpDownload_Download_Start", url, null, null, 0, slot, address, null, null, null);
	}

	/** waits for the failure of the download with that address; a failed download may report twice */
	private static void awaitFailure(int address) throws Exception {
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
		engine("BpHttpDownload_TimeoutInterval_Set", 1, slot);
		long started = System.nanoTime();
		engine("BpHttpDownload_Download_Start", base + "/slow", null, null, 0, slot, 41, null, null, null);
		awaitFailure(41);
		assertTrue(System.nanoTime() - started < 2500000000L);

		start("not a url", 42);
		awaitFailure(42);

		ServerSocket closed = new ServerSocket(0);
		closed.close();
		start("http://localhost:" + closed.getLocalPort() + "/", 43);
		awaitFailure(43);

		ShadowNatives.clear();
		int cancelled = (Integer) engine("BpHttpDownloadManager_ObjectIndex_Get");
		engine("BpHttpDownload_Download_Cancel", cancelled);
		engine("BpHttpDownload_Download_Start", base + "/echo", null, null, 0, cancelled, 44, null, null, null);
		assertEquals("[44]", java.util.Arrays.toString(await("nativeBpHttpDownloadRecvCancel").args));
		Thread.sleep(300);
		assertEquals(1, sent("nativeBpHttpDownloadRecvCancel").size());
		assertTrue(sent("nativeBpHttpDownloadRecvEnd").isEmpty());

		// slots come free again on delete
		engine("BpHttpDownloadManager_ObjectDelete", slot);
		assertEquals(slot, engine("BpHttpDownloadManager_ObjectIndex_Get"));
		assertEquals(cancelled + 1, engine("BpHttpDownloadManager_ObjectIndex_Get"));
	}

	@Test
	public void withoutNetworkADownloadFailsWithoutARequest() throws Exception {
		String base = startHttp();
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		shadowOf(cm).setActiveNetworkInfo(null);
		start(base + "/echo", 45);
		assertEquals("[45, 1]", java.util.Arrays.toString(await("nativeBpHttpDownloadRecvFailed").args));
		assertTrue(sent("nativeBpHttpDownlaodRecvStart").isEmpty());
		assertEquals(false, engine("IsInternetConnectable"));
	}

	@Test
	public void socketSendsThroughTheNetworkThreadAndReadsTheReply() throws Exception {
		assertEquals(true, engine("IsInternetConnectable"));
		socketServer = new ServerSocket(0);
		final int port = socketServer.getLocalPort();
		Thread peer = new Thread(() -> {
			try (Socket client = socketServer.accept()) {
				byte[] buffer = new byte[4];
				int read = client.getInputStream().read(buffer);
				OutputStream out = client.getOutputStream();
				out.write(("re:" + new String(buffer, 0, read, "UTF-8")).getBytes("UTF-8"));
				out.flush();
				Thread.sleep(200);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		peer.start();

		assertEquals(0, engine("BpNetwork_ConnectWithDomain", "localhost", port));
		assertEquals(true, engine("IsSocketConnectable"));
		engine("BpNetwork_TimeoutInterval_Set", 1);
		assertEquals("nativeNetwork_Callback", await("nativeNetwork_Callback").name);
		assertEquals(6, sent("nativeNetwork_Callback").get(0).args[0]);

		assertEquals(0, engine("BpNetwork_Send", "ping".getBytes("UTF-8"), 4));
		for (int i = 0; i < 300 && sent("nativeNetwork_Callback").size() < 2; i++) {
			Thread.sleep(10);
		}
		ShadowNatives.Call read = sent("nativeNetwork_Callback").get(1);
		assertEquals(12, read.args[0]);
		assertEquals("re:ping", new String((byte[]) read.args[1], 0, (Integer) read.args[2], "UTF-8"));

		// the server has closed: the engine is told once the clock passes the one-second timeout
		Thread.sleep(400);
		int advanced = 0;
		for (; advanced < 5000 && sent("nativeNetwork_Callback").size() < 3; advanced += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
		assertEquals(9, sent("nativeNetwork_Callback").get(2).args[0]);
		assertTrue(advanced >= 1000);

		engine("NetworkDisconnect");
		assertEquals(false, engine("IsSocketConnectable"));
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		assertEquals(-1, engine("BpNetwork_Connect", "localhost", closed.getLocalPort()));
	}
}

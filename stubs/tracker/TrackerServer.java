/*
 * Stand-in for the tracker's server, which is not rebuilt here: a small HTTP server on this
 * machine. It answers signed ad requests (v1.0/adrequest) with its campaign, takes signed event
 * batches (v1.0/events) and keeps what arrived, and serves the ad's images, plain placeholder
 * files beside this one.
 */
package tracker;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackerServer
{
	private static final File IMAGES = new File("stubs/tracker");

	private final HttpServer m_Server;
	private final List<JSONObject> m_Events = new ArrayList<JSONObject>();
	private final List<String> m_AdRequests = new ArrayList<String>();
	private boolean m_HasCampaign = true;

	public TrackerServer() throws IOException
	{
		m_Server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		m_Server.createContext("/v1.0/adrequest", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String body = signedBody(exchange);
				if (body == null)
					return;
				synchronized (TrackerServer.this) {
					m_AdRequests.add(body);
				}
				reply(exchange, 200, adResponse().getBytes("UTF-8"));
			}
		});
		m_Server.createContext("/v1.0/events", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String body = signedBody(exchange);
				if (body == null)
					return;
				try {
					JSONArray events = new JSONObject(body).getJSONArray("events");
					synchronized (TrackerServer.this) {
						for (int i = 0; i < events.length(); i++)
							m_Events.add(events.getJSONObject(i));
					}
					reply(exchange, 200, new byte[0]);
				} catch (JSONException e) {
					reply(exchange, 400, new byte[0]);
				}
			}
		});
		m_Server.createContext("/img/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				File file = new File(IMAGES, new File(exchange.getRequestURI().getPath()).getName());
				if (file.isFile())
					reply(exchange, 200, Files.readAllBytes(file.toPath()));
				else
					reply(exchange, 404, new byte[0]);
			}
		});
		m_Server.start();
	}

	public String getBaseUrl()
	{
		return "http://localhost:" + m_Server.getAddress().getPort() + "/";
	}

	public void stop()
	{
		m_Server.stop(0);
	}

	/** Whether ad requests get the campaign or an answer with none. */
	public synchronized void setHasCampaign(boolean hasCampaign)
	{
		m_HasCampaign = hasCampaign;
	}

	public synchronized List<JSONObject> getEvents()
	{
		return new ArrayList<JSONObject>(m_Events);
	}

	public synchronized List<String> getAdRequests()
	{
		return new ArrayList<String>(m_AdRequests);
	}

	private synchronized String adResponse()
	{
		try {
			JSONObject response = new JSONObject().put("result", "OK")
					.put("meta", new JSONObject().put("cstore", new JSONObject().put("served", m_AdRequests.size())));
			if (!m_HasCampaign)
				return response.toString();
			String base = getBaseUrl();
			JSONObject insti = new JSONObject();
			for (String orientation : new String[] {"portrait", "landscape"}) {
				insti.put(orientation, new JSONObject().put("id", 11).put("src", base + "img/ad.png")
						.put("button", base + "img/button.png").put("frame", base + "img/frame.png")
						.put("href", base + "landing").put("buttonscale", 1)
						.put("frameoffset", new JSONObject().put("x", 2).put("y", -2)));
			}
			response.put("adarea", new JSONObject().put("insti", new JSONObject().put("id", 7)));
			response.put("campaign", new JSONObject().put("id", 3).put("insti", insti));
			return response.toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The request's body when its signature header is the SHA-256 of it; else a 403 is sent. */
	private static String signedBody(HttpExchange exchange) throws IOException
	{
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; )
			out.write(buffer, 0, n);
		String signature = exchange.getRequestHeaders().getFirst("X-GREE-Tracker-Signature");
		if (signature == null || !signature.equals(sha256(out.toByteArray()))) {
			reply(exchange, 403, new byte[0]);
			return null;
		}
		return out.toString("UTF-8");
	}

	private static String sha256(byte[] data)
	{
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-256").digest(data))
				hex.append(String.format("%02x", b & 0xff));
			return hex.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException
	{
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
		exchange.close();
	}
}

/*
 * Stand-in for the app's group server (Cons.API_URL), which can't be had here: a small in-memory
 * JSON-RPC 2.0 server over HTTP on a loopback port with the two methods the app calls, "putget" and
 * "exit". Groups and their devices live only as long as the process.
 * Alone: java -cp <test classes and android-all> groupserver.GroupServer <port> (see README.md).
 */
package groupserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupServer {

	private static class Group {
		final String password;
		final Map<String, Device> devices = new LinkedHashMap<>();

		Group(String password) {
			this.password = password;
		}
	}

	private static class Device {
		String title;
		int level;
		boolean charging;
		long date;
		int previousLevel;
		long previousDate;
	}

	private static class RpcError extends Exception {
		final int code;

		RpcError(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	private final HttpServer server;
	private final Map<String, Group> groups = new HashMap<>();

	public GroupServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
	}

	public static void main(String[] args) throws IOException {
		GroupServer groupServer = new GroupServer(Integer.parseInt(args[0]));
		groupServer.start();
		System.out.println("Group server on http://localhost:" + groupServer.getPort() + "/jsonrpc");
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	private void handle(HttpExchange exchange) throws IOException {
		JSONObject answer = new JSONObject();
		try {
			answer.put("jsonrpc", "2.0");
			try {
				JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
				answer.put("id", request.opt("id"));
				answer.put("result", call(request.getString("method"), request.getJSONObject("params")));
			} catch (RpcError e) {
				answer.put("error", new JSONObject().put("code", e.code).put("message", e.getMessage()));
			} catch (JSONException e) {
				answer.put("error", new JSONObject().put("code", -32600).put("message", "Invalid request"));
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private synchronized Object call(String method, JSONObject params) throws JSONException, RpcError {
		if (!method.equals("putget") && !method.equals("exit")) {
			throw new RpcError(-32601, "Method not found");
		}
		JSONObject auth = params.getJSONObject("auth");
		String groupId = auth.getString("groupId");
		String deviceId = auth.getString("deviceId");
		Group group = groups.get(groupId);
		if (method.equals("putget") && group == null) {
			group = new Group(auth.getString("password"));
			groups.put(groupId, group);
		}
		if (group == null || !group.password.equals(auth.getString("password"))) {
			throw new RpcError(-32001, "Wrong group or password");
		}
		if (method.equals("exit")) {
			group.devices.remove(deviceId);
			return true;
		}
		JSONObject data = params.getJSONObject("data");
		Device device = group.devices.get(deviceId);
		if (device == null) {
			device = new Device();
			group.devices.put(deviceId, device);
		} else {
			device.previousLevel = device.level;
			device.previousDate = device.date;
		}
		device.title = data.optString("deviceTitle");
		device.level = data.getInt("level");
		device.charging = data.has("charging");
		device.date = System.currentTimeMillis() / 1000;
		return list(group);
	}

	private static JSONArray list(Group group) throws JSONException {
		JSONArray devices = new JSONArray();
		for (Map.Entry<String, Device> entry : group.devices.entrySet()) {
			Device device = entry.getValue();
			devices.put(new JSONObject()
					.put("deviceId", entry.getKey())
					.put("title", device.title)
					.put("level", Integer.toString(device.level))
					.put("charging", device.charging ? "1" : "0")
					.put("date", Long.toString(device.date))
					.put("ptime", Long.toString(prognosis(device))));
		}
		return devices;
	}

	// seconds until empty at the rate of the last two reports, while the device discharges
	private static long prognosis(Device device) {
		long seconds = device.date - device.previousDate;
		int drop = device.previousLevel - device.level;
		if (device.charging || device.previousDate == 0 || seconds <= 0 || drop <= 0) {
			return 0;
		}
		return device.level * seconds / drop;
	}
}

/*
 * Sends one JSON-RPC 2.0 request built from the method and params set beforehand, posts it as
 * UTF-8 JSON and returns the answer's result. setMethod and addParam must come before connect.
 * Params are never cleared, so they accumulate on one instance and each client suits a single
 * request.
 */
package com.FenraNia;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON-RPC 2.0 call over HTTP POST. The server is Cons.API_URL, or the URL in the
 * system property "com.FenraNia.api_url" when it is set.
 */
public class JSONRPCClient {

	public static final String API_URL_PROPERTY = "com.FenraNia.api_url";

	private String mMethod;
	private JSONObject mParams = new JSONObject();

	public void setMethod(String method) {
		mMethod = method;
	}

	public void addParam(String name, Object value) throws JSONException {
		mParams.put(name, value);
	}

	/**
	 * @return the answer's result, or null when the server answers with an error
	 * @throws IOException when the server can't be reached
	 */
	public Object connect() throws IOException, JSONException {
		JSONObject request = new JSONObject();
		request.put("jsonrpc", "2.0");
		request.put("method", mMethod);
		request.put("params", mParams);
		// The id is fixed at 1 and the answer's id is not checked.
		request.put("id", 1);

		// The property is read on every call, so setting or clearing it redirects later calls
		// without a new client.
		URL url = new URL(System.getProperty(API_URL_PROPERTY, Cons.API_URL));
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		try {
			connection.setConnectTimeout(Cons.HTTP_CONNECTION_TIMEOUT);
			connection.setReadTimeout(Cons.HTTP_SOCKET_TIMEOUT);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/json");
			connection.setDoOutput(true);
			OutputStream out = connection.getOutputStream();
			out.write(request.toString().getBytes("UTF-8"));
			out.close();

			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Copies the body in 4096-byte chunks until read returns -1 at the end of the stream.
			for (int n; (n = in.read(buffer)) != -1;) {
				body.write(buffer, 0, n);
			}
			in.close();

			JSONObject answer = new JSONObject(body.toString("UTF-8"));
			// An error member that is present and not JSON null makes the call return null. With
			// no error and no result member, get throws JSONException instead.
			if (answer.has("error") && !answer.isNull("error")) {
				return null;
			}
			return answer.get("result");
		} finally {
			// Runs whether the call returns or throws, releasing the connection.
			connection.disconnect();
		}
	}
}

package com.elnevan.android.taxi.passenger.task;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** POST of an already-encoded query to the platform's api_https_url. */
public class HttpsUtil {

	/**
	 * POSTs query (application/x-www-form-urlencoded) to url and returns the reply body (UTF-8);
	 * "error" when the request fails or the status is not 200, so callers may test it with
	 * indexOf.
	 */
	public static String sendHttpsReturnString(String url, String query) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(query.getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != 200) {
				return "error";
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				bytes.write(buf, 0, n);
			}
			in.close();
			return bytes.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "error";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}

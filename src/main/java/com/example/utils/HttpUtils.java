/*
 * Sends one form-encoded POST body as UTF-8 and reads the whole response into a string, also
 * decoded as UTF-8.
 */
package com.example.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/*
 * 表单方式 POST 请求
 */
public class HttpUtils {

	// 返回服务器的应答内容；失败时返回 ""
	public String SendPost(String url, String content) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream os = conn.getOutputStream();
			os.write(content.getBytes("UTF-8"));
			os.close();
			// For HTTP error statuses getInputStream throws, so those responses land in the catch
			// and also give an empty string. An empty reply body looks the same to the caller.
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = is.read(buffer)) != -1) {
				body.write(buffer, 0, len);
			}
			is.close();
			return body.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			// The finally block disconnects on both the success and the failure path; conn is
			// still null only if opening the URL failed.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}

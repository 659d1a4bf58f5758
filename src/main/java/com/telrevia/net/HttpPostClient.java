/*
 * Sends a form-encoded POST and parses the reply as one JSON object; every failure, from a bad
 * response code to an exception to text that is not a JSON object, comes back as null.
 */
package com.telrevia.net;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 服务器请求：表单方式POST，返回JSON
 */
public class HttpPostClient {
	private static final int TIMEOUT = 20000;

	/**
	 * 以 application/x-www-form-urlencoded（UTF-8）提交 names[i]=values[i]，
	 * 返回结果解析为JSONObject；非200、异常或无法解析时返回null
	 */
	public static JSONObject sendReqJson(String url, String[] names, String... values) {
		HttpURLConnection conn = null;
		try {
			StringBuilder sb = new StringBuilder();
			// names drives the loop: extra values are ignored, and fewer values than names throws,
			// which the catch turns into null. E.g. names {membercode, storeid} with values "A 1"
			// and "3" give membercode=A+1&storeid=3.
			for (int i = 0; i < names.length; i++) {
				if (i > 0) {
					sb.append("&");
				}
				// 空值按空串提交
				String value = values[i] == null ? "" : values[i];
				sb.append(URLEncoder.encode(names[i], "UTF-8")).append("=")
						.append(URLEncoder.encode(value, "UTF-8"));
			}
			byte[] body = sb.toString().getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(TIMEOUT);
			// Connect and read each get their own 20 seconds.
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream os = conn.getOutputStream();
			os.write(body);
			os.flush();
			os.close();
			// Any status other than 200 returns null before the body is read.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = is.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			is.close();
			return JSON.parseObject(new String(bos.toByteArray(), "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				// Runs on every path, the early returns included.
				conn.disconnect();
			}
		}
	}
}

package com.example.pengxxad.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 同步的http请求工具（在子线程中调用），返回服务器的响应内容，失败时抛出异常
 */
public class HttpUtil {

	private static final String CHARSET = "UTF-8";
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 20000;

	/**
	 * 发送GET请求
	 * 
	 * @param url 请求地址（参数已拼在地址后）
	 * @return 服务器响应内容
	 * @throws Exception 网络错误或响应码不是2xx
	 */
	public static String getRequest(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url)
				.openConnection();
		try {
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			return readResponse(conn);
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * 发送POST请求，参数以表单形式（application/x-www-form-urlencoded）提交，值为null的参数不提交
	 * 
	 * @param url 请求地址
	 * @param params 请求参数
	 * @return 服务器响应内容
	 * @throws Exception 网络错误或响应码不是2xx
	 */
	public static String postRequest(String url, Map<String, String> params)
			throws Exception {
		// 拼接表单参数
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (entry.getKey() == null || entry.getValue() == null)
					continue;
				if (sb.length() > 0)
					sb.append('&');
				sb.append(URLEncoder.encode(entry.getKey(), CHARSET));
				sb.append('=');
				sb.append(URLEncoder.encode(entry.getValue(), CHARSET));
			}
		}
		byte[] body = sb.toString().getBytes(CHARSET);

		HttpURLConnection conn = (HttpURLConnection) new URL(url)
				.openConnection();
		try {
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=" + CHARSET);
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(body);
				out.flush();
			} finally {
				out.close();
			}
			return readResponse(conn);
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * 读取响应内容，响应码不是2xx时抛出异常
	 */
	private static String readResponse(HttpURLConnection conn)
			throws IOException {
		int code = conn.getResponseCode();
		if (code < 200 || code >= 300) {
			throw new IOException("请求失败，响应码：" + code + "，地址："
					+ conn.getURL());
		}
		InputStream in = conn.getInputStream();
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			return new String(bos.toByteArray(), CHARSET);
		} finally {
			in.close();
		}
	}
}

package com.common.util;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

/**
 * 发送GET/POST请求; 连接不上或服务端返回错误时抛出IOException
 */
@SuppressWarnings("rawtypes")
public class HttpRequester {

	private int connectTimeout;

	public static class Respons {

		private String content;

		public String getContent() {
			return content;
		}
	}

	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	public Respons sendGet(String url, Map params, Map header) throws IOException {
		String query = encode(params);
		if (query.length() > 0) {
			url += (url.contains("?") ? "&" : "?") + query;
		}
		return send(url, "GET", null, header);
	}

	public Respons sendPost(String url, Map params, Map header) throws IOException {
		return send(url, "POST", encode(params).getBytes("UTF-8"), header);
	}

	public Respons sendPost(String url, byte[] body, Map header) throws IOException {
		return send(url, "POST", body, header);
	}

	private String encode(Map params) throws IOException {
		StringBuffer sb = new StringBuffer();
		if (params != null) {
			Iterator it = params.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();
				sb.append(sb.length() > 0 ? "&" : "").append(URLEncoder.encode(String.valueOf(entry.getKey()), "UTF-8"))
						.append("=").append(URLEncoder.encode(Common.checkNull(entry.getValue()), "UTF-8"));
			}
		}
		return sb.toString();
	}

	private Respons send(String url, String method, byte[] body, Map header) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(connectTimeout);
			conn.setRequestMethod(method);
			if (header != null) {
				Iterator it = header.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry entry = (Map.Entry) it.next();
					conn.setRequestProperty(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
				}
			}
			if (body != null) {
				conn.setDoOutput(true);
				OutputStream out = conn.getOutputStream();
				try {
					out.write(body);
				} finally {
					out.close();
				}
			}
			Respons respons = new Respons();
			respons.content = RestUtils.pasePostInputStream(conn.getInputStream());
			return respons;
		} finally {
			conn.disconnect();
		}
	}
}

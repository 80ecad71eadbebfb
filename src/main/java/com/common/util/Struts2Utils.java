package com.common.util;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletResponse;

/**
 * 直接输出文本内容; headers为"名称:值"形式的响应头
 */
public class Struts2Utils {

	public static void renderText(HttpServletResponse response, String text, String... headers) {
		render(response, "text/plain", text, headers);
	}

	public static void renderHtml(HttpServletResponse response, String html, String... headers) {
		render(response, "text/html", html, headers);
	}

	public static void renderXml(HttpServletResponse response, String xml, String... headers) {
		render(response, "text/xml", xml, headers);
	}

	public static void renderJson(HttpServletResponse response, String json, String... headers) {
		render(response, "application/json", json, headers);
	}

	private static void render(HttpServletResponse response, String contentType, String content, String... headers) {
		response.setCharacterEncoding("UTF-8");
		response.setContentType(contentType + ";charset=UTF-8");
		for (String header : headers) {
			String[] sp = header.split(":", 2);
			response.setHeader(sp[0].trim(), sp.length > 1 ? sp[1].trim() : "");
		}
		try {
			PrintWriter writer = response.getWriter();
			writer.write(content);
			writer.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}

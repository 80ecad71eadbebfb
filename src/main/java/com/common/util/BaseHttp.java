/*
 * Helpers for writing HTTP responses. Text, HTML, XML and JSON output is passed to Struts2Utils.
 * Small JSON replies such as {"success":false,"message":"..."} are built by hand. The
 * renderSuccess and renderFailture overloads fall back to the bare success or failure object when
 * the message is null.
 */
package com.common.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

public class BaseHttp {
	public void renderSuccess(HttpServletResponse response) {
		renderJson(response, "{\"success\":true}");
	}

	public void renderSuccess(HttpServletResponse response, String message) {
		if (message != null) {
			renderJson(response, jsonSuccess(message));
		} else {
			renderSuccess(response);
		}
	}

	public void renderSuccess(HttpServletResponse response, String message, Object id) {
		if (message != null) {
			renderJson(response, jsonSuccess(message, id));
		} else {
			renderSuccess(response);
		}
	}

	public void renderFailture(HttpServletResponse response, String message) {
		if (message != null) {
			renderJson(response, jsonFailture(message));
		} else {
			renderFailture(response);
		}
	}

	public void renderFailture(HttpServletResponse response) {
		renderJson(response, jsonFailture());
	}

	public void renderText(HttpServletResponse response, String text, String... headers) {
		Struts2Utils.renderText(response, text, headers);
	}

	public void renderHtml(HttpServletResponse response, String html, String... headers) {
		Struts2Utils.renderHtml(response, html, headers);
	}

	public void renderXml(HttpServletResponse response, String xml, String... headers) {
		Struts2Utils.renderXml(response, xml, headers);
	}

	public void renderJson(HttpServletResponse response, String json, String... headers) {
		Struts2Utils.renderJson(response, json, headers);
	}

	/**
	 * The object is first converted with Common.fromObject and written as its string form.
	 */
	public void renderJson(HttpServletResponse response, Object data, String... headers) {
		Struts2Utils.renderJson(response, Common.fromObject(data).toString(), headers);
	}

	/**
	 * 将一个form的属性映射成json
	 * 
	 * @param form 一个实现了Serializable的对象
	 */
	public String getFormJson(Serializable form) {
		// The form becomes the only element of the result list; a null form leaves the result
		// unset.
		ExtResult result = new ExtResult(true, false);
		if (form != null) {
			List list = new ArrayList(1);
			list.add(form);
			result.setResult(list);
		}
		return Common.fromObject(result).toString();
	}

	/**
	 * 将一个form的属性映射成json输出
	 * 
	 * @param response
	 * @param form 一个实现了Serializable的对象
	 */
	public void renderFormJson(HttpServletResponse response, Serializable form) {
		renderJson(response, getFormJson(form));
	}

	public String jsonSuccess() {
		return "{\"success\":true}";
	}

	public String jsonSuccess(String message) {
		if (message != null) {
			// Control characters, backslashes and double quotes are removed so the message cannot
			// break the hand-built JSON string.
			return ("{\"success\":true,\"message\":\"" + message.replaceAll("[\\x00-\\x1f\\\\]", "").replace("\"", "") + "\"}");
		}
		return jsonSuccess();
	}

	public String jsonSuccess(String message, Object id) {
		if (message != null) {
			// id is joined in by string concatenation, so a null id is written as "null" inside
			// quotes.
			return ("{\"success\":true,\"message\":\"" + message.replaceAll("[\\x00-\\x1f\\\\]", "").replace("\"", "") + "\",\"id\":\"" + id
					+ "\"}");
		}
		return jsonSuccess();
	}

	public String jsonFailture() {
		return "{\"success\":false}";
	}

	public String jsonFailture(String message) {
		if (message != null) {
			// The greedy regex keeps a single-line message only from its last ORA- onwards, e.g.
			// "x ORA-1: a ORA-2: b" becomes "ORA-2: b"; text without ORA- is unchanged, then
			// control characters, backslashes and quotes are removed.
			message = message.replaceAll("^.*(ORA-.*$)", "$1").replaceAll("[\\x00-\\x1f\\\\]", "").replace("\"", "");
			return ("{\"success\":false,\"message\":\"" + message + "\"}");
		}
		return jsonFailture();
	}

}

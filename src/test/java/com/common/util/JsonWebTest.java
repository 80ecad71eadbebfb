/*
 * Checks BaseHttp's render methods against a Spring MockHttpServletResponse, RestUtils parsing of
 * JSON and query-string bodies, and Date handling in JsonUtils. Each render call gets a new
 * response, so output from one call cannot show up in the next.
 */
package com.common.util;

import static org.junit.Assert.*;

import java.io.Serializable;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;

@SuppressWarnings("rawtypes")
public class JsonWebTest {

	public static class Form implements Serializable {
		private static final long serialVersionUID = 1L;

		public String getName() {
			return "n";
		}
	}

	private BaseHttp http = new BaseHttp();

	private MockHttpServletResponse response() {
		return new MockHttpServletResponse();
	}

	@Test
	public void rendersThroughStruts2Utils() throws Exception {
		MockHttpServletResponse r = response();
		http.renderSuccess(r, "ok\n\"quoted\"", 7);
		assertEquals("application/json;charset=UTF-8", r.getContentType());
		// Newlines and quotes are removed from the message, not escaped, and the id becomes a
		// string.
		assertEquals("{\"success\":true,\"message\":\"okquoted\",\"id\":\"7\"}", r.getContentAsString());
		r = response();
		http.renderSuccess(r, null);
		// A null message leaves the message key out.
		assertEquals("{\"success\":true}", r.getContentAsString());
		r = response();
		http.renderFailture(r, "java.sql.SQLException: ORA-00942: table or view does not exist");
		// The exception class prefix before the first colon is dropped, and the rest of the text
		// is kept.
		assertEquals("{\"success\":false,\"message\":\"ORA-00942: table or view does not exist\"}", r.getContentAsString());
		r = response();
		http.renderFailture(r);
		assertEquals("{\"success\":false}", r.getContentAsString());
		r = response();
		http.renderJson(r, (Object) Collections.singletonMap("a", 1));
		assertEquals("{\"a\":1}", r.getContentAsString());
		r = response();
		http.renderFormJson(r, new Form());
		// A form bean is wrapped as a one-element result array with error and success flags.
		assertEquals("{\"error\":false,\"result\":[{\"name\":\"n\"}],\"success\":true}", r.getContentAsString());
		r = response();
		// Extra arguments in "name:value" form become response headers.
		http.renderText(r, "文本", "X-A:1");
		assertEquals("text/plain;charset=UTF-8", r.getContentType());
		assertEquals("1", r.getHeader("X-A"));
		assertEquals("文本", r.getContentAsString());
	}

	@Test
	public void mapsRequestBodies() throws Exception {
		assertEquals("1", RestUtils.mapBytes("{\"a\":\"1\"}".getBytes("UTF-8")).get("a"));
		// For a JSON array the first element is mapped, and the leading space is tolerated.
		assertEquals("2", RestUtils.mapBytes(" [{\"b\":\"2\"},{\"b\":\"3\"}]".getBytes("UTF-8")).get("b"));
		// An empty value is kept as "", and a pair with no name is dropped, leaving 2 entries.
		Map qs = RestUtils.mapInputStream(RestUtils.getInputStream("a=1&b=&=x".getBytes("UTF-8")));
		assertEquals("1", qs.get("a"));
		assertEquals("", qs.get("b"));
		assertEquals(2, qs.size());
		// Text that is neither JSON nor key=value pairs gives null, and so does a body containing
		// a zero byte.
		assertNull(RestUtils.mapBytes("plain text".getBytes("UTF-8")));
		assertNull(RestUtils.mapBytes(new byte[] { 'a', '=', 0, '&' }));
	}

	@Test
	public void datesRoundTripAsText() throws Exception {
		Map data = new HashMap();
		data.put("d", new Date(0));
		String json = JsonUtils.fromObject(data).toString();
		// Dates are written as text via Common.date2String, and tobean must parse that text back
		// to the same instant, here epoch 0.
		assertEquals("{\"d\":\"" + Common.date2String(new Date(0)) + "\"}", json);
		Bean bean = JsonUtils.tobean(json, Bean.class);
		assertEquals(0, bean.getD().getTime());
	}

	public static class Bean {
		private Date d;

		public Date getD() {
			return d;
		}

		public void setD(Date d) {
			this.d = d;
		}
	}
}

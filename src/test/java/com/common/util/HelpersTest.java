/*
 * Collects tests for small utilities: Dom4jXMLUtils reading cache.xml and writing a new file,
 * ReflectUtil and the Invoker proxy, and Pager with Sort. It also covers Common and JSPUtil
 * helpers, including client address and header handling through a Spring mock request, reading
 * under the class-path root, and a licence check run both in process and in a child JVM. Files go
 * to a per-test temporary folder, except the web page under the class-path root and one bare file
 * in the working directory.
 */
package com.common.util;

import static org.junit.Assert.*;

import com.common.dbsch.l.v.VerifyLicense;
import com.common.dbsch.l.v.v;
import com.common.util.page.Pager;
import com.common.util.page.Sort;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockHttpServletRequest;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class HelpersTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void readsSearchesAndWritesXml() throws Exception {
		Dom4jXMLUtils dom = new Dom4jXMLUtils("cache.xml");
		assertTrue(dom.validate());
		// getValue with an attribute name reads the attribute; getText reads the element's text.
		assertEquals("60", dom.getValue("/root", "period"));
		Element cache = (Element) dom.getNodes("/root/cache").get(0);
		assertEquals("select * from ag_service_userinfo_relation", dom.getText(cache, "sql"));
		// "cloums" is the attribute name as it appears in cache.xml.
		assertEquals("uuid, service_id", dom.getValue(cache, "index", "cloums"));
		assertNull(dom.getNode("/root/none"));

		String path = tmp.getRoot() + "/made.xml";
		// A missing file gives an object that fails validate() but can still create a new
		// document.
		Dom4jXMLUtils made = new Dom4jXMLUtils("/no/such/file.xml");
		assertFalse(made.validate());
		// "a/b" creates root a with child b, and save() later writes the document to path.
		made.createDocument(path, "a/b");
		made.getNode("/a/b").addAttribute("k", "v").setText("中文");
		made.save();
		Dom4jXMLUtils back = new Dom4jXMLUtils(path);
		assertEquals("v", back.getValue("/a/b", "k"));
		assertEquals("中文", back.getText("/a/b"));
		try {
			// path now exists, so createDocument must throw.
			made.createDocument(path, "a");
			fail("an existing file is not replaced");
		} catch (Exception e) {
		}
	}

	public static class Target {
		private int n;

		public Target() {
		}

		public Target(int n) {
			this.n = n;
		}

		private long times(long x) {
			return x * n;
		}

		private static String join(String s, int i) {
			return s + i;
		}
	}

	@Test
	public void reflectsOnBoxedArgumentsAndPrivateMembers() {
		// The boxed Integer 3 has to be matched to the int constructor.
		Target t = (Target) ReflectUtil.newInstance(Target.class, 3);
		// The boxed Long 5 is matched to the private times(long), giving 5 times 3.
		assertEquals(15L, ReflectUtil.func(t, "times", 5L));
		// Passing the Class instead of an instance calls the static method.
		assertEquals("a1", ReflectUtil.func(Target.class, "join", "a", 1));
		ReflectUtil.setProperty(t, "n", 4);
		assertEquals(4, ReflectUtil.getProperty(t, "n"));
		// An unknown class and wrong argument types both give null instead of an exception.
		assertNull(ReflectUtil.newInstance("no.such.Type"));
		assertNull(ReflectUtil.func(t, "times", "not a number"));

		final List<String> list = new ArrayList<String>();
		// The proxy forwards to getTarget(); before returning false skips the call, and after can
		// replace the result.
		List proxy = new Invoker<List>() {
			public List getTarget() {
				return list;
			}

			public boolean before(Method method, Object[] args) {
				return !"clear".equals(method.getName());
			}

			public Object after(Object result, Method method, Object[] args) {
				return "size".equals(method.getName()) ? (Integer) result * 10 : result;
			}
		}.getProxy();
		proxy.add("x");
		// clear is blocked, so the one element stays, and after turns size 1 into 10.
		proxy.clear();
		assertEquals(10, proxy.size());
		try {
			// The target's exception reaches the caller as IndexOutOfBoundsException.
			proxy.get(5);
			fail();
		} catch (IndexOutOfBoundsException e) {
		}
	}

	@Test
	public void pagesAndOrders() {
		// Pages count from zero: page 2 of size 10 has offset 20, and 25 elements make 3 pages.
		Pager pager = new Pager(2, 10, new Sort(new Sort.Order(Sort.Direction.ASC, "a"),
				new Sort.Order(Sort.Direction.DESC, "b")));
		pager.setTotalElements(25);
		assertEquals(" order by a ASC, b DESC", pager.getOrderString());
		assertEquals(3, pager.getTotalPages());
		assertEquals(20, pager.getOffset());
		assertEquals(10, pager.getStart());
		// With no Sort the order clause is empty.
		assertEquals("", new Pager(0, 5).getOrderString());
		// A negative page and a zero page size are both rejected.
		for (int[] bad : new int[][] { { -1, 10 }, { 0, 0 } }) {
			try {
				new Pager(bad[0], bad[1]);
				fail();
			} catch (IllegalArgumentException e) {
			}
		}
	}

	@Test
	public void commonRules() throws Exception {
		// getByKey returns the value of the first key present; main.db is "jdbc" in the loaded
		// settings.
		assertEquals("jdbc", Common.getByKey(new String[] { "no.such.key", "main.db" }, "def"));
		assertEquals("def", Common.getByKey(new String[] { "no.such.key" }, "def"));
		// The word NULL with surrounding spaces counts as empty.
		assertEquals("", Common.checkNull(" NULL "));
		assertEquals("d", Common.checkNull("  ", "d"));
		// For the same blank input Common.checkNull returns the default, while JSPUtil returns "".
		assertEquals("", JSPUtil.checkNull("  ", "d"));
		assertTrue(Common.isCheckNull(Collections.emptyList()) && JSPUtil.isCheckNull(Collections.emptyMap()));
		assertFalse(Common.isCheckNull("a") || JSPUtil.isCheckNull(" a "));
		// A null element becomes an empty slot between separators, and list elements are trimmed.
		assertEquals("a,,b", Common.join(new Object[] { "a", null, "b" }, ","));
		assertEquals("x", Common.join(Arrays.asList(" x "), ","));
		Map args = Common.getArgs(new String[] { "a=1", "b=2" });
		assertEquals("1", args.get("a"));
		assertEquals("2", args.get("b"));
		// Only non-ASCII characters are percent-encoded; /, ? and = stay as they are.
		assertEquals("/p/%E4%B8%AD?x=1", Common.encode("/p/中?x=1", "UTF-8"));
		String path = tmp.getRoot() + "/d/e/f.txt";
		assertTrue(Common.writeUTFFile(path, new StringBuffer("一\n二")));
		// bufferFile adds the separator after every line, the last included.
		assertEquals("一|二|", Common.bufferFile(path, "UTF-8", "|").toString());
		String named = tmp.getRoot() + "/g/f(1).txt";
		assertTrue(Common.writeUTFFile(named, new StringBuffer("x")));
		assertTrue(new File(named).isFile());
		File bare = new File("helpers-test.tmp");
		try {
			// A bare file name has no parent directory, so write must cope with that.
			Common.write(bare.getPath(), new StringBuffer("y"));
			assertTrue(bare.isFile());
		} finally {
			bare.delete();
		}
		String longPara = String.format("%130s", "p");
		// rowControl appends " //" plus the comment and a CRLF after the 130-character line.
		assertEquals(longPara + " //c\r\n", Common.rowControl(new StringBuffer(), longPara, "c").toString());
		assertTrue(Common.isLocal("localhost") && Common.isLocal(Common.getLocalAddress()[0]));
		assertFalse(Common.isLocal("192.0.2.1"));

		MockHttpServletRequest request = new MockHttpServletRequest();
		request.setRemoteAddr("10.0.0.9");
		assertEquals("10.0.0.9", Common.getIpAddr(request));
		// The "unknown" X-Real-IP is ignored, and the first x-forwarded-for entry is used.
		request.addHeader("X-Real-IP", "unknown");
		request.addHeader("x-forwarded-for", "10.0.0.1, 10.0.0.2");
		assertEquals("10.0.0.1", Common.getIpAddr(request));
		assertEquals("unknown", Common.getHeader(request).get("X-Real-IP"));
	}

	@Test
	public void readsFromTheWebRoot() throws Exception {
		// Requires the class-path root to be a directory, not a jar.
		File root = new File(Common.class.getResource("/").toURI());
		Common.writeUTFFile(new File(root, "web/page.txt").getPath(), new StringBuffer("页面"));
		assertEquals("页面", Common.readWebFile("web/page.txt"));
	}

	public static class LicenceProbe {
		public static void main(String[] args) {
			// The test expects this child JVM to exit with status 0 without ever reaching the
			// println.
			v.vl();
			System.out.println("passed");
		}
	}

	@Test
	public void licenceCheckStaysInForce() throws Exception {
		VerifyLicense license = new VerifyLicense();
		license.setParam("/com/common/dbsch/v.properties");
		try {
			// With no license.lic present, verify throws FileNotFoundException naming that file.
			license.verify();
			fail();
		} catch (FileNotFoundException e) {
			assertTrue(e.getMessage().contains("license.lic"));
		}
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), LicenceProbe.class.getName()).redirectErrorStream(true).start();
		String out = new String(RestUtils.getByteArry(p.getInputStream()), "UTF-8");
		assertEquals(0, p.waitFor());
		assertFalse(out.contains("passed"));
	}
}

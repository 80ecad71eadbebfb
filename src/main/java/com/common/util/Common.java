/*
 * Static helpers for the rest of the program. They read classpath properties files, optionally
 * merged with a map fetched over HTTP from a configured service, and turn loose Object values into
 * trimmed strings, numbers and defaults. They also read and write text files, format dates,
 * durations and stack traces, and send HTTP GET and POST requests through HttpRequester. The
 * getByKey overloads all end in getProperties, which caches each loaded file by name in
 * CONFIGMAP_MAP, so later lookups see the values from the first load. checkNull is the shared
 * normaliser behind isCheckNull, the checkLong and checkInt converters, and join; the mutable
 * static state is the config cache and the address set built by isLocal.
 */
package com.common.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Common {
	
	static {
		try {
			// Loads JsonUtils as soon as this class initialises, so its static setup has run
			// before any helper here uses it; a ClassNotFoundException is swallowed.
			Class.forName("com.common.util.JsonUtils");
		} catch (ClassNotFoundException e) {
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static <T> T fromObject(Object object){
		// The cast is unchecked, so a type mismatch appears as a ClassCastException at the
		// caller's assignment, not here.
		return (T)JsonUtils.fromObject(object);
	}
	/**
	 * 获取配置文件(application.properties)中的内容
	 * @param key
	 * @return
	 */
	public static String getByKey(String key) {
		// The default passed on is null, so an absent, blank or "null" value returns null.
		return getByKey(key, null);
	}
	/**
	 * 获取配置文件(application.properties)中的内容
	 * @param keys		可以同时传入多个key，获取到的是第一个不为空的
	 * @return
	 */
	public static String getByKey(String[] keys, String def) {
		String value = null;
		// Stops at the first key whose value is non-null; getByKey(key) already turns blank or
		// "null" text into null. For example, with keys {"a","b"}, a blank and b set to "x", the
		// result is "x"; an empty array or no match gives def.
		for(int i=0; i<keys.length && value==null; i++){
			value = getByKey(keys[i]);
		}
		return checkNull(value, def);
	}
	/**
	 * 获取配置文件(application.properties)中的内容
	 * @param key
	 * @return
	 */
	@SuppressWarnings("rawtypes")
	public static String getByKey(String key, String def) {
		// Every lookup goes through the cached map for application.properties, so edits to the
		// file after the first load are not seen; the map may also hold values from the remote
		// service.
		Map properties =  getProperties("application.properties");
		
		// The stored value is trimmed, and a value spelled "null" in any case yields def.
		return checkNull(properties.get(key),def);
	}
	
	/**
	 * Maps each resource name to its loaded map and is filled only by getProperties; because it is
	 * public and mutable, removing an entry or setting the field to null makes the next call load
	 * that file again.
	 */
	public static Map<String,Map> CONFIGMAP_MAP = null;
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public synchronized static Map getProperties(String fileName) {
		// The cache is lazily created and filled under the class lock, so concurrent first calls
		// load the file once.
		if(CONFIGMAP_MAP == null){
			CONFIGMAP_MAP = new HashMap<String, Map>();
		}
		
		Map source = CONFIGMAP_MAP.get(fileName);
		if(source == null){
			Properties properties = new Properties();
			// The leading slash resolves the name from the classpath root rather than from this
			// class's package.
			InputStream in = Common.class.getResourceAsStream("/"+ fileName);
			if (null == in) {
				// A missing file is only reported; an empty Properties is still cached below, so
				// the resource is not looked up again.
				System.out.println("没有找到配置文件!->" + fileName);
			} else {
				try {
					properties.load(in);

				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						if (in != null) {
							in.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
			
			//获取运维系统
			String agsupportUrl = checkNull(properties.get("agsupport.url"));
			// Remote loading happens only when agsupport.url is non-blank and agsupport.read is
			// "true" in any case; without the key, read defaults to "false".
			String agsupportRead = checkNull(properties.get("agsupport.read"),"false");
			if(agsupportUrl.length()>0 && "true".equalsIgnoreCase(agsupportRead)){
				final String url = agsupportUrl+"/system/getProperties";
				String msg = "";
				final String err = agsupportUrl+",运维系统连接异常,等待连接...";
				final String err2 = agsupportUrl+",请加入系统白名单,等待连接...";
				// Polls every 10 seconds until the service returns a body starting with "{".
				// Because the method is synchronized, this blocks the calling thread and every
				// other caller of getProperties. A null reply and a non-JSON reply print different
				// messages, and msg makes each one print once per change rather than on every
				// retry.
				while(true){
					String prop = sendPost(url, null);
					if(prop != null && prop.startsWith("{")){
						HashMap data = JsonUtils.tobean(prop,HashMap.class);
						// Local file entries are copied over the remote ones, so a key present in
						// both keeps the local value.
						data.putAll(properties);
						source = data;
						System.out.println("运维系统已连接!");
						break;
					}else if(prop == null){
						if(!err.equals(msg)){
							msg = err;
							System.out.println(msg);
						}
					}else{
						if(!err2.equals(msg)){
							msg = err2;
							System.out.println(msg);
						}
					}
					try {
						Thread.sleep(10000);
					} catch (InterruptedException e) {
						// Restores the interrupt flag so the caller can still see the interruption
						// after the loop ends.
						Thread.currentThread().interrupt();
						break;
					}
				}
				// An interrupted wait leaves the loop without a source, so the local file is used.
				if(source == null)source=properties;
			}else{
				if(source == null)source=properties;
			}
			
			// Either the merged remote map or the local Properties is cached, so the remote
			// service is contacted at most once per file name.
			CONFIGMAP_MAP.put(fileName,source);
		}
		return source;
	}

	public static void hold(Connection conn) {
		if (conn != null) {
			// The result of isClosed is discarded and any SQLException is swallowed, so the caller
			// gets no signal about the connection's state.
			try {
				// 仅访问一下连接
				conn.isClosed();
			} catch (SQLException e) {
			}
		}
	}
	/**
	 * 查询一个文件夹下的所有指点扩展名的文件名
	 * @param parentPath 文件夹(不能以文件分隔符结尾)
	 * @param endWith 可以是""
	 * @return
	 */
	public static List searchLocalFiles(String parentPath, String endWith) {
		File file = new File(parentPath);
		String dir[] = file.list();
		List filesPathList = new ArrayList();
		// Only bare names are returned, not full paths; entries include subdirectories, and
		// endsWith("") matches every entry, so an empty extension lists everything.
		for (int i = 0; i < dir.length; i++) {
			if (dir[i].endsWith(endWith)) {
				filesPathList.add(dir[i]);
			}
		}
		return filesPathList;
	}
	/**
	 * 读取ClassPath的文件,并创建缓冲区<br>
	 * 先查找当前的classPath,找不到再找根目录
	 * 
	 * @param path 文件路径 例如："com.common.test"
	 * @return 返回读取该文件的缓存
	 * @throws Exception
	 */
	public static BufferedReader readFileClassPath(String path) throws Exception {
		// The system class loader is tried first with the path as given; the fallback prefixes "/"
		// so it also resolves from the root. The method returns null when neither finds the
		// resource, and the reader uses the platform default charset.
		InputStream  input = ClassLoader.getSystemResourceAsStream(path);
		if(input == null)
			input = Common.class.getResourceAsStream("/"+path);
		if(input == null)
			return null;
		return new BufferedReader(new InputStreamReader(input));
	}
	/**
	 * 读取ClassPath的文件,并创建缓冲区<br>
	 * 先查找当前的classPath,找不到再找根目录
	 * 
	 * @param path 文件路径 例如："com.common.test"
	 * @return 返回读取该文件的缓存
	 * @throws Exception
	 */
	public static BufferedReader readFileClassPath(String path,String font) throws Exception {
		// Same lookup as the one-argument form; font is a charset name, and an unknown name throws
		// UnsupportedEncodingException.
		InputStream  input = ClassLoader.getSystemResourceAsStream(path);
		if(input == null)
			input = Common.class.getResourceAsStream("/"+path);
		if(input == null)
			return null;
		return new BufferedReader(new InputStreamReader(input,font));
	}
	
	/**
	 * 读取一个文件,并创建缓冲区
	 * 
	 * @param path 文件路径 例如："com.common.test"
	 * @return 返回读取该文件的缓存
	 * @throws Exception
	 */
	public static BufferedReader readFile(String path) throws Exception {
		// Returns null instead of throwing when the path does not exist; the caller owns the
		// reader and must close it.
		if(!(new File(path)).exists())return null;
		return new BufferedReader(new InputStreamReader(new FileInputStream(path)));
	}
	
	
	/**
	 * 读取一个文件,并创建缓冲区,并指定字符字符集
	 * 
	 * @param path 文件路径 例如："com.common.test"
	 * @return 返回读取要写出的文件
	 * @throws Exception
	 */
	public static BufferedReader readFile(String path, String font) throws Exception {
		if(!(new File(path)).exists())return null;
		return new BufferedReader(new InputStreamReader(new FileInputStream(path),font));
	}
	/**
	 * 读取一个文件并放入StringBuffer,高速缓存
	 * @return
	 */
	public static StringBuffer bufferFile(String path,String font, String lineEnd) {
		StringBuffer sb = new StringBuffer();
		BufferedReader reader = null;
		try {
			// Any exception, including one for a missing file, is printed, and whatever was
			// appended so far is returned.
			reader = readFile(path, font);
			String lineText;
			// readLine drops line terminators, so without lineEnd all lines run together. With
			// lineEnd "\n", the lines "a" and "b" give "a\nb\n", including a trailing separator.
			boolean isLineEnd = (lineEnd != null && lineEnd.length()>0);
			while ((lineText = reader.readLine()) != null) {
				sb.append(lineText);
				if(isLineEnd)sb.append(lineEnd);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(reader != null)try {reader.close();} catch (IOException e) {}
		}
		return sb;
	}
	/**
	 * 读取WebContent下的一个文件
	 * @return
	 */
    public static  String readWebFile(String path) throws Exception{
    	// Derives the web root by dropping a trailing WEB-INF/classes from the class path root and
    	// the "file:" prefix (with the slash before a Windows drive letter); this only works when
    	// classes are loaded from a directory, not a jar.
    	String ctx = Common.class.getResource("/").toString().replaceAll("(?i)(WEB-INF/classes/?)$", "").replaceAll("^file:(/(?=\\w:))?", "");
    	// Read as UTF-8 with line breaks dropped, so the result is all lines concatenated.
    	BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(ctx+path),"UTF-8"));
    	String temp = null;
    	StringBuffer sb = new StringBuffer();
    	try {
    		while((temp = reader.readLine()) != null){
    			sb.append(temp);
    		}
    	} finally {
    		reader.close();
    	}
    	return sb.toString();
    }
    

	/**
	 * 读取一个文件,并创建缓冲区,并指定字符字符集
	 * 
	 * @param file 文件
	 * @return 返回读取要写出的文件
	 * @throws Exception
	 */
	public static BufferedReader readFile(File file, String font) throws Exception {
		// Unlike the path overloads, a missing file throws FileNotFoundException rather than
		// returning null.
		return new BufferedReader(new InputStreamReader(new FileInputStream(file),font));
	}
	/**
	 * 读取一个文件并放入StringBuffer,高速缓存
	 * @return
	 */
	public static StringBuffer bufferFile(File file, String font, String lineEnd) {
		StringBuffer sb = new StringBuffer();
		BufferedReader reader = null;
		try {
			// A missing file throws inside readFile and is caught below, leaving an empty buffer.
			reader = readFile(file,font);
			String lineText;
			boolean isLineEnd = (lineEnd != null && lineEnd.length() > 0);
			while ((lineText = reader.readLine()) != null) {
				sb.append(lineText);
				if(isLineEnd) sb.append(lineEnd);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(reader != null)try {reader.close();} catch (IOException e) {}
		}
		return sb;
	}
	
	/**
	 * 这个是写UTF的, 和write一样的, 只是字符集给写死了
	 * @return 返回是否创建文件成功
	 */
	public static boolean writeUTFFile(String path,StringBuffer sb) {
		String fileBody = sb.toString();
		FileOutputStream fos = null;
		OutputStreamWriter osw = null;
		try {
			// Strips the last path segment to get the parent directory; a path with no separator
			// yields "", so no directory is created.
			File p = new File(path.replaceAll("(^|\\\\|/)[^\\\\/]*$", ""));
			if (!p.exists()) {
				p.mkdirs();
			}
			
			// An existing file is truncated and overwritten, not appended to.
			fos = new FileOutputStream(path);
			osw = new OutputStreamWriter(fos, "UTF-8");
			osw.write(fileBody);			
		} catch (Exception e) {
			e.printStackTrace();
			// Any write or encoding failure prints the trace and returns false; the finally block
			// still closes both streams.
			return false;
		} finally {
			// Closing the writer also closes fos, so the second close acts on an already closed
			// stream.
			if (osw != null) {
				try {
					osw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return true;
	}
	
	/**
	 * Creates the parent directory the same way as writeUTFFile, but FileWriter uses the platform
	 * default charset, and errors reach the caller instead of becoming false.
	 */
	public static void write(String path, StringBuffer sb) throws Exception{
		String content = sb.toString();
		BufferedWriter output = null;
		try {
			File p = new File(path.replaceAll("(^|\\\\|/)[^\\\\/]*$", ""));
			if (!p.exists()) {
				p.mkdirs();
			}
			File f = new File(path);
			output = new BufferedWriter(new FileWriter(f));
			output.write(content);
		} catch (Exception e) {
			throw e;
		} finally {
			if(output!=null)output.close();
		}
	}

	/**
	 * 逐行写入,加TAB键
	 * @param sb
	 * @param para 每行的内容
	 * @param comnt 注释
	 */
	public static StringBuffer rowControl(StringBuffer sb,String para,String comnt) {
		// 4 columns per tab, comments aligned at tab stop 8, and the loop examines at most 31
		// widths.
		int maxTab = 32;
		int tabLength = 4;
		int stopTabNum = 8;
		String start = "";
		String tab = "\t";
		// Without a comment the line is written bare; every line ends with CRLF, whatever the
		// platform.
		if(comnt == null || comnt.length() == 0){
			sb.append(start).append(para).append("\r\n");
			return sb;
		}
		// Plain comment text gets a leading //, so callers may pass it either way.
		if(!comnt.startsWith("//")){
			comnt = "//"+comnt;
		}

			// Pads para with tabs so comments line up at tab stop 8 (32 columns at 4 per tab). For
			// a 10-character para, m reaches 3, is stepped back to 2 because 10 < 12, and 6 tabs
			// are added. Paras of 32 characters or more get a single space instead, the longest
			// ones at the last m.
			for (int m = 1; m < maxTab; m++) {
				if(para.length()<= tabLength*m || m == maxTab - 1){
					if(para.length()< tabLength){
						m--;
					}
					if(m == stopTabNum){
						if(para.length()< tabLength*m){
							m--;
						}else{
							m++;
						}
					}else if(m < stopTabNum && para.length()< tabLength*m){
						m--;
					}
					StringBuffer appSB = new StringBuffer();
					if(m < stopTabNum){
						for(int x = 0; x <(stopTabNum-m);x++){
							appSB.append(tab);
						}
					}else{
						appSB.append(" ");
					}
					
					sb.append(start).append(para).append(appSB).append(comnt).append("\r\n");
					break;
				}
			}
		return sb;
	}
	
	public static boolean isCheckNull(Object inputField) {
		// Empty collections and maps count as empty. Any other value is empty when checkNull
		// yields "": null, whitespace only, or the text "null" in any case. For example, " NULL "
		// is empty and "0" is not.
		if(inputField instanceof Collection){
			Collection coll = (Collection)inputField;
			if(coll == null || coll.size()==0){
				return true;
			}else{
				return false;
			}
		}
		if(inputField instanceof Map){
			Map map = (Map)inputField;
			if(map == null || map.isEmpty()){
				return true;
			}else{
				return false;
			}
		}
	
		if(checkNull(inputField).length() == 0){
			return true;
		}else{
			return false;
		}
	}
	public static Long checkLong(Object inputField) {
		// Long values pass through unchanged. Other values go through checkNull, so blank or
		// "null" gives null, while text such as "1.5" throws NumberFormatException.
		if(inputField instanceof Long)return (Long)inputField;
		String temp = checkNull(inputField);
		if (temp.length() == 0)
			return null;
		else
			return Long.valueOf(temp);
	}

	public static Long checkLong(Object inputField, Long def) {
		if(inputField instanceof Long)return (Long)inputField;
		String temp = checkNull(inputField);
		if (temp.length() == 0)
			return def;
		else
			return Long.valueOf(temp);
	}

	public static Integer checkInt(Object inputField) {
		// Unlike checkLong, blank input gives 0 rather than null. Other types are parsed from
		// their text, so 5L gives 5, but 5.0 throws NumberFormatException.
		if(inputField instanceof Integer)return (Integer)inputField;
		String temp = checkNull(inputField);
		if (temp.length() == 0)
			return 0;
		else
			return Integer.valueOf(temp);
	}

	public static Integer checkInt(Object inputField, Integer def) {
		// Blank or "null" input returns def, which may itself be null.
		if(inputField instanceof Integer)return (Integer)inputField;
		String temp = checkNull(inputField);
		if (temp.length() == 0)
			return def;
		else
			return Integer.valueOf(temp);
	}
	/**
	 * @param inputField
	 * @return
	 */
	public static String checkNull(Object inputField) {
		// Returns the trimmed text, or "" for null and for text equal to "null" ignoring case; "
		// abc " becomes "abc".
		if(inputField == null )return "";
		String tempStr = inputField.toString();
		if(tempStr == null )return "";
		tempStr = tempStr.trim();
		if (tempStr.equalsIgnoreCase("null")) {
			return "";
		} else {
			return tempStr;
		}
	}

	/**
	 * @param inputField
	 * @param def
	 * @return
	 */
	public static String checkNull(Object inputField, String def) {
		// Like the one-argument form, except that null, blank and "null" all yield def rather than
		// "".
		if(inputField == null)return def;
		
		String tempStr = inputField.toString();
		if(tempStr == null)return def;
		
		tempStr = tempStr.trim();

		if (tempStr.equals("")) {
			return def;
		}
		
		if (tempStr.equalsIgnoreCase("null")) {
			return def;
		} else {
			return tempStr;
		}
	}
	public static String date2String(Date d) {
		return date2String(d, null);
	}

	public static String date2String(Date d, String format) {
		if (d == null) {// 如果传入的日期为空 就返回一个空的字符串
			return "";
		}
		if (format == null) {// 如果没有指定格式转换 就把它转换成默认的格式
			format = "yyyy-MM-dd HH:mm:ss";// 默认的日期格式
		}
		// A new formatter is built on each call and uses the JVM's default time zone and locale.
		SimpleDateFormat df = new SimpleDateFormat(format); // 设置日期格式
		return df.format(d); // format the date
	}
	/**
	 * 获取格式化错误堆栈数据
	 * @param e
	 * @return
	 */
	
	public static String getStackTrace(Throwable e){
		// The regex keeps only the simple class name, so java.lang.IllegalStateException becomes
		// "IllegalStateException: ", and -1 asks for every frame.
		String errMsg = e.getClass().getName().replaceAll("^.*\\.([^\\.]+)$", "$1")+": ";
		return getStackTrace(errMsg, e,-1);
	}
	/**
	 * 获取格式化错误堆栈数据
	 * @param errMsg	错误信息
	 * @param e			异常对象
	 * @param stackNumber	获取多少条堆栈的信息
	 * @return
	 */
	public static String getStackTrace(String errMsg,Throwable e,int stackNumber){
		if (e != null) {
			StackTraceElement[] stack = e.getStackTrace();
			StringBuffer sb = new StringBuffer();
			// A negative count means all frames; a positive count limits how many frames are
			// examined, before filtering.
			if(stackNumber<0){
				stackNumber= stack.length;
			}
			for (int i = 0; i < stackNumber && i < stack.length; i++) {
				String word = stack[i].toString();
				// Frames whose text contains java.util in any case are skipped, and the rest are
				// joined with " | ".
				if (!word.toLowerCase().contains("java.util")){
					if (sb.length() != 0) {
						sb.append(" | ");
					}
					sb.append(stack[i].toString());
				}
			}
			// No separator comes between the message and the first frame, and a null message
			// appears as the text null.
			return errMsg + e.getMessage() + sb.toString();
		}
		return "";
	}
	/**
	 * 将时间long类型 转为具体的时间
	 * @param l
	 * @return xx小时xx分钟xx秒
	 */
	public static String formatLongToTime(long l){
		int hour = 0;
		int minute = 0;
		int second = 0;
		// Milliseconds are truncated to whole seconds. For 3725999 ms this gives 3725 s, then 62
		// min 5 s, then 1 h 2 min, printed as 1小时2分钟5秒; hours never carry into days.
		second = (int) (l / 1000);
		// Exactly 60 seconds carries into a minute, and 60 minutes into an hour.
		if (second >= 60) {
			minute = second / 60;
			second = second % 60;
		}
		if (minute >= 60) {
			hour = minute / 60;
			minute = minute % 60;
		}
		
		return  hour+"小时" + minute +"分钟" + second+"秒";
	}
	
	public static double number(double number,int scale){
		// Built from the double's shortest decimal form, so 2.675 with scale 2 gives 2.68.
		BigDecimal decimal = BigDecimal.valueOf(number);
		// HALF_UP rounds ties away from zero, so -2.5 at scale 0 gives -3.0.
		return decimal.setScale(scale,BigDecimal.ROUND_HALF_UP).doubleValue();
	}
	public static double number1(double number){
		// number1 through number10 are fixed-scale shortcuts for 1 to 10 decimal places.
		return number(number , 1);
	}
	public static double number2(double number){
		return number(number , 2);
	}
	public static double number3(double number){
		return number(number , 3);
	}
	public static double number4(double number){
		return number(number , 4);
	}
	public static double number5(double number){
		return number(number , 5);
	}
	public static double number6(double number){
		return number(number , 6);
	}
	public static double number7(double number){
		return number(number , 7);
	}
	public static double number8(double number){
		return number(number , 8);
	}
	public static double number9(double number){
		return number(number , 9);
	}
	public static double number10(double number){
		return number(number , 10);
	}
	/**
	 * 将map封装 的list转为map
	 * @return
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static Map toMap(String key,String value,List list){
		// A LinkedHashMap keeps the list order. A repeated key keeps its first position but takes
		// the last row's value; rows {id:1,n:a} and {id:1,n:b} with key id and value n give {1:b}.
		Map result = new LinkedHashMap();
		boolean isValueNull = isCheckNull(value);
		for(int i=0;i<list.size();i++){
			Map map = (Map)list.get(i);
			// A blank value column maps every key to null, so the result acts as an ordered set of
			// keys.
			if(isValueNull){
				result.put(map.get(key), null);
			}else{
				result.put(map.get(key), map.get(value));
			}
		}
		return result;
	}
	public static void log(File file, StringBuffer sb) {
		FileOutputStream fos = null;
		try {
			// Opens the file in append mode, creating it if absent; the text is encoded with the
			// platform default charset.
			fos = new FileOutputStream(file,true);
			fos.write(sb.toString().getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(fos != null){
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public static void log(String path, StringBuffer sb) {
		File file = new File(path);
		log(file, sb);
	}
	/**
	 * Addresses of this machine's interfaces, stored as keys only; it is built on the first
	 * isLocal call that gets past the shortcut and is never refreshed.
	 */
	private static Map hostAddressMap = null;
	/**
	 * 判断一个地址是不是本地
	 * @param ip
	 * @return
	 */
	public synchronized static boolean isLocal(String ip){
		// Only these two literal spellings take the shortcut; any other ip must match an interface
		// address's text exactly.
		if("localhost".equalsIgnoreCase(ip) || "127.0.0.1".equalsIgnoreCase(ip)){
			return true;
		}else{
			if(hostAddressMap == null){
				try{
					// The map is assigned before enumeration starts, so if enumeration fails
					// partway, the partial set is kept for every later call.
					hostAddressMap = new HashMap();
					Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
					while (interfaces.hasMoreElements()) {
						NetworkInterface ni = interfaces.nextElement();
						Enumeration<InetAddress> addresss = ni.getInetAddresses();
						while (addresss.hasMoreElements()) {
							String hostAddress = addresss.nextElement().getHostAddress();
							hostAddressMap.put(hostAddress, null);
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			return hostAddressMap.containsKey(ip);
		}
	}
	
	public static void pauseKey(String inputNotice,String outNotice) {
		// Blocks until a line or end of input is read; the reader is not closed, so System.in
		// stays usable.
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		System.out.println(inputNotice);
		try {
			in.readLine();
		} catch (IOException e) {
			e.printStackTrace();
		}
		System.out.println(outNotice);
	}
	
	/**
	 * 接收main(String[] args)的系统参数
	 * @param args
	 * @return
	 */
	public static Map<String,String> getArgs(String[] args){
		// A repeated key keeps its last value; "a=1 a=2" gives a=2.
		Map<String,String> params = new HashMap<String, String>();
		String[] s= null;
		for(int i=0;i<args.length;i++){
			// Each argument must contain "="; one without it throws
			// ArrayIndexOutOfBoundsException, and the value keeps any further "=".
			s = args[i].split("=", 2);
			params.put(s[0], s[1]);
		}
		return params;
	}
	
	/**
	 * get方式提交请求
	 * @param url 请求的URL
	 * @param json 请求的参数
	 * @return 成功返回请求的结果，失败返回null
	 */
	public static String sendGet(String url,String json){
		// Every public sender fixes the connect timeout at 3000 ms and delegates to send.
		return send(url,json,null,"get",3000,null);
	}
	/**
	 * get方式提交请求
	 * @param url 请求的URL
	 * @param json 请求的参数
	 * @return 成功返回请求的结果，失败返回null
	 */
	public static String sendGet(String url,String json,Map header){
		return send(url,json,null,"get",3000,header);
	}

	/**
	 * post方式提交请求
	 * @param url 请求的URL
	 * @param json 请求的参数
	 * @return 成功返回请求的结果，失败返回null
	 */
	public static String sendPost(String url,String json){
		return send(url,json,null,"post",3000,null);
	}
	/**
	 * post方式提交请求
	 * @param url 请求的URL
	 * @param json 请求的参数
	 * @return 成功返回请求的结果，失败返回null
	 */
	public static String sendPost(String url,String json,Map header){
		return send(url,json,null,"post",3000,header);
	}
	/**
	 * post方式提交请求
	 * @param url 请求的URL
	 * @param stream 输出流,byte[]型
	 * @return 成功返回请求的结果，失败返回null
	 */
	public static String sendPostBts(String url,byte[] stream){
		return send(url,null,stream,"post",3000,null);
	}
	/**
	 * post方式提交请求
	 * @param url 请求的URL
	 * @param stream 输出流,byte[]型
	 * @return 成功返回请求的结果，失败返回null
	 */
	public static String sendPostBts(String url,byte[] stream,Map header){
		return send(url,null,stream,"post",3000,header);
	}
	/**
	 * post方式提交请求
	 * @param url 请求的URL
	 * @param json 请求的参数
	 * @param stream 输出流,byte[]型
	 * @param type 请求类型 post和get
	 * @param timeout 连接超时的毫秒数
	 * @param header 请求头
	 * @return 成功返回请求的结果，失败返回null
	 */
	@SuppressWarnings("rawtypes")
	private static String send(String url,String json,byte[] stream,String type,int timeout,Map header){
		// result stays null on failure: an IOException is swallowed silently and other exceptions
		// are printed.
		String result = null;
		try {
			HttpRequester httpRequester = new HttpRequester();
	        //设置超时时间
	        httpRequester.setConnectTimeout(timeout);
	        // A non-null stream takes precedence over json. Otherwise json is parsed into a
	        // parameter map, and blank or "null" json sends no parameters.
	        if(stream == null){
	        	Map params = null;
	        	if(!isCheckNull(json)){
	        		params = JsonUtils.tobean(json, HashMap.class);
	        	}
	        	if("get".equalsIgnoreCase(type)){
	        		result = httpRequester.sendGet(url,params,header).getContent();
	        	}else{
	        		result = httpRequester.sendPost(url,params,header).getContent();
	        	}
	        }else{
		        // The byte path always posts, whatever type says.
		        result = httpRequester.sendPost(url,stream,header).getContent();
	        }
		} catch (IOException e) {
		}catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * 获取请求者的IP
	 * @param request
	 * @return
	 */
	public static String getIpAddr(Object request) {  
		// Headers are tried in this order, and the first value that is non-blank and not "unknown"
		// in any case wins. Servlet methods are called reflectively by class name, so no servlet
		// type is referenced here.
		String[] heads = new String[]{"X-Real-IP","x-forwarded-for","Proxy-Client-IP","WL-Proxy-Client-IP"};
		String ip = "";
		for(String head:heads){
			ip = checkNull(ReflectUtil.invoke("javax.servlet.http.HttpServletRequest", request, "getHeader", head));
			if(isCheckNull(ip)==false && !"unKnown".equalsIgnoreCase(ip))break;
		}
		
		// If no header qualifies, ip holds the last header's value, and getRemoteAddr is used only
		// when that value is blank.
		if(isCheckNull(ip))
	        ip = (String)ReflectUtil.invoke("javax.servlet.ServletRequest",request,"getRemoteAddr");
	    int index = ip.indexOf(",");
	    if(index!=-1)
	        ip = ip.substring(0, index);
  
	    return ip;  
	}  
	/**
	 * 获取本机IP
	 * @return
	 */
	public static String[] getLocalAddress(){
		List list = new ArrayList();
		try {
			Enumeration ifaces = NetworkInterface.getNetworkInterfaces();
			while (ifaces.hasMoreElements()) {
				NetworkInterface iface = (NetworkInterface) ifaces.nextElement();
				Enumeration inetAddrs = iface.getInetAddresses();
				while (inetAddrs.hasMoreElements()) {
					InetAddress inetAddr = (InetAddress) inetAddrs.nextElement();
					// Addresses containing ':' (IPv6) and loopback addresses are skipped.
					if(inetAddr.getHostAddress().contains(":")||inetAddr.isLoopbackAddress()){
						continue;
					}
					list.add(inetAddr.getHostAddress());
				}
			}
			// With nothing left, the local host address is used, and it may itself be loopback; on
			// an exception, the addresses gathered so far are returned, possibly as an empty
			// array.
			if(list.size()==0)list.add(InetAddress.getLocalHost().getHostAddress());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return (String[])(list.toArray(new String[list.size()]));
	}
	/**
	 * 以separator为分隔符, 进行分隔
	 * @param array
	 * @param separator
	 * @return
	 */
	public static String join(Object[] array, String separator) {
        if (array == null) {
            return null;
        }
        // A null array gives null; otherwise the work is done by the iterator form.
        return Common.join(Arrays.asList(array), separator);
    }
	/**
	 * 以separator为分隔符, 进行分隔
	 * @param collection
	 * @param separator
	 * @return
	 */
	public static String join(Collection collection, String separator) {
        if (collection == null) {
            return null;
        }
        return Common.join(collection.iterator(), separator);
    }
	/**
	 * 以separator为分隔符, 进行分隔
	 * @param iterator
	 * @param separator
	 * @return
	 */
    public static String join(Iterator iterator, String separator) {

        if (iterator == null) {
            return null;//返回null
        }
        if (!iterator.hasNext()) {
            return ""; //返回空字符串
        }
        Object first = iterator.next();
        if (!iterator.hasNext()) {
            // A single element is normalised by checkNull, so it is trimmed and the text "null"
            // becomes "".
            return checkNull(first) ;
        }
        // With two or more elements, each is appended as-is and null ones add nothing, so [" a ",
        // null, "b"] with "," gives " a ,,b". A null separator joins the elements with nothing
        // between them.
        StringBuilder buf = new StringBuilder(256); 
        if (first != null) {
            buf.append(first);
        }
        while (iterator.hasNext()) {
            if (separator != null) {
                buf.append(separator);
            }
            Object obj = iterator.next();
            if (obj != null) {
                buf.append(obj);
            }
        }
        return buf.toString();
    }
    /**
     * 获取request的header信息
     * @param request
     * @return
     */
    public static Map getHeader(Object request){
    	Map header = new HashMap();
		// A null request gives an empty map; names come from getHeaderNames and values from
		// getHeader, both called reflectively.
		if(request!=null){
			String className = "javax.servlet.http.HttpServletRequest";
			Enumeration it = (Enumeration) ReflectUtil.invoke(className, request, "getHeaderNames");
			while(it.hasMoreElements()){
				String name = (String)it.nextElement();
				header.put(name, ReflectUtil.invoke(className, request, "getHeader",name));
			}
			return header;
		}else{
			return header;
		}
	}
    
    /**
     * Matches one character at a time within the given range, so each matching character is
     * encoded on its own.
     */
    private static Pattern regex = Pattern.compile("[\u4e00-\u9fa5]");
	/**
	 * 对网址中的中文按指定字符集进行编码
	 * 
	 * @param str
	 * @return
	 */

	public static String encode(String str,String ecod) {
		// Only characters matching regex are URL-encoded; spaces, ASCII and other text are copied
		// unchanged. The percent-encoded output never contains $ or \, which appendReplacement
		// would treat specially.
		Matcher m = regex.matcher(str);
		//若含有中文则替换中文
		StringBuffer b = new StringBuffer();
		try{
			while (m.find()) {
				String key = m.group();
				m.appendReplacement(b, URLEncoder.encode(key, ecod));
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		// If encoding fails partway, the rest of the input from the last completed replacement is
		// appended here unencoded.
		m.appendTail(b);
		return b.toString();
	}
	
}

package com.common.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * 对象序列化后压缩, 及其反操作
 */
public class ZipUtil {

	public static byte[] zip(Object obj) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(new GZIPOutputStream(bos));
		try {
			out.writeObject(obj);
		} finally {
			out.close();
		}
		return bos.toByteArray();
	}

	public static Object dezip(byte[] bytes) throws IOException, ClassNotFoundException {
		ObjectInputStream in = new ObjectInputStream(new GZIPInputStream(new ByteArrayInputStream(bytes)));
		try {
			return in.readObject();
		} finally {
			in.close();
		}
	}
}

/*
 * Reads a whole file into memory in 4 KB chunks and returns it as text.
 */
package com.alvizo.abt.tools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class CrashHandler {
	/**
	 * 读取文本文件的内容，文件不存在或读不出时返回 ""
	 */
	public static String txt2String(File file) {
		try {
			InputStream in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			// Bytes are decoded as UTF-8.
			return out.toString("UTF-8");
		} catch (IOException e) {
			// Any read failure gives "", the same as an empty file.
			return "";
		}
	}
}

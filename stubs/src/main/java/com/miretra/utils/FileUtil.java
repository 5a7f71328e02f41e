/*
 * Stand-in for the agent-network platform's file utilities (the platform is not served by any
 * registry).
 */
package com.miretra.utils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class FileUtil {

	/**
	 * Writes the text to the file in the given charset, replacing what it held.
	 */
	public static void saveToFile(String path, String charsetName, String text) throws IOException {
		Writer out = new OutputStreamWriter(new FileOutputStream(path), charsetName);
		try {
			out.write(text);
		} finally {
			out.close();
		}
	}
}

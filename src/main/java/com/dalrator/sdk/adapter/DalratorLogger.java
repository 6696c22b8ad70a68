/*
 * Buffers timestamped log entries in a static string while index equals YES. writeToFile writes
 * the buffer to a file under external storage, then clears it and sets index to NO. Logging must
 * be switched back on before more entries are kept.
 */
package com.dalrator.sdk.adapter;

import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class DalratorLogger {

	public static int YES = 1;
	public static int NO = 0;
	public static int index = 0;
	private static int file_index = 0;
	public static String log_information_str = "";
	public static String logPath = "/dalrator/dalrator_log.txt";

	public static void writeToFile() {
		try {
			save();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each entry is a newline, the label, the local time, a newline, a colon and the data; while
	 * index is NO the call keeps nothing.
	 */
	public static void getLog_information_str(String str, String data) {
		if (index == YES) {
			Date currentMs = new Date();
			str += currentMs.toLocaleString() + "\n";
			log_information_str += "\n" + str + ":" + data;
		} else if (index == NO) {

		}
	}

	private static void save() {
		FileOutputStream bos = null;
		try {
			String path = Environment
					.getExternalStorageDirectory().getAbsolutePath();
			File file = new File(path + File.separator + logPath);
			// The stream is opened without append, so each save replaces the file's earlier
			// content.
			bos = new FileOutputStream(file);
			try {
				byte[] array = log_information_str.getBytes();
				bos.write(array, file_index, array.length);
			} catch (IOException e) {
			}
			try {
				if (bos != null) {
					log_information_str = "";
					bos.close();
					bos = null;
					index = NO;
				}
			} catch (IOException e) {
			}
		} catch (FileNotFoundException e) {
		}
	}
}

package com.dalrator.stub;

import java.io.IOException;
import java.util.Arrays;

/** Splits a multipart/form-data body into the request's text parts and file parts. */
class Multipart {
	static void parse(StubServer.Request request, String boundary) throws IOException {
		if (boundary.startsWith("\"")) {
			boundary = boundary.substring(1, boundary.length() - 1);
		}
		byte[] body = request.body;
		byte[] delimiter = ("--" + boundary).getBytes("ISO-8859-1");
		int start = indexOf(body, delimiter, 0);
		while (start >= 0) {
			int headersStart = start + delimiter.length + 2;
			int next = indexOf(body, delimiter, headersStart);
			if (next < 0 || headersStart >= body.length) {
				break;
			}
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes("ISO-8859-1"), headersStart);
			String headers = new String(body, headersStart, headersEnd - headersStart, "UTF-8");
			byte[] content = Arrays.copyOfRange(body, headersEnd + 4, next - 2);
			String name = attribute(headers, "name");
			if (attribute(headers, "filename") != null) {
				request.files.put(name, content);
				request.fileParts.add(content);
				request.fileCount++;
			} else if (name != null) {
				request.form.put(name, new String(content, "UTF-8"));
			}
			start = next;
		}
	}

	private static String attribute(String headers, String key) {
		int at = headers.indexOf(key + "=\"");
		if (at < 0 || (key.equals("name") && at > 0 && headers.charAt(at - 1) != ' ' && headers.charAt(at - 1) != ';')) {
			return null;
		}
		int from = at + key.length() + 2;
		return headers.substring(from, headers.indexOf('"', from));
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}

// Part of the small replacement of the app's server, for local runs and tests.
package com.alritor.stubserver;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** Reads a multipart/form-data body into a Req's text fields and files. */
class Multipart {
	static void parse(String contentType, byte[] body, Req r) {
		String boundary = null;
		for (String p : contentType.split(";")) {
			p = p.trim();
			if (p.startsWith("boundary="))
				boundary = p.substring(9).replace("\"", "");
		}
		if (boundary == null)
			return;
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')
				break;
			// skip CRLF after the boundary
			if (start + 1 < body.length && body[start] == '\r' && body[start + 1] == '\n')
				start += 2;
			int next = indexOf(body, delim, start);
			if (next < 0)
				break;
			int end = next;
			if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n')
				end -= 2;
			part(Arrays.copyOfRange(body, start, end), r);
			pos = next;
		}
	}

	private static void part(byte[] p, Req r) {
		int sep = indexOf(p, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
		if (sep < 0)
			return;
		String headers = new String(p, 0, sep, StandardCharsets.UTF_8);
		byte[] content = Arrays.copyOfRange(p, sep + 4, p.length);
		String name = null, fileName = null;
		for (String line : headers.split("\r\n")) {
			if (!line.toLowerCase().startsWith("content-disposition"))
				continue;
			for (String a : line.split(";")) {
				a = a.trim();
				if (a.startsWith("name="))
					name = a.substring(5).replace("\"", "");
				else if (a.startsWith("filename="))
					fileName = a.substring(9).replace("\"", "");
			}
		}
		if (name == null)
			return;
		if (fileName != null) {
			r.files.put(name, content);
			r.fileNames.put(name, fileName);
		} else {
			r.fields.put(name, new String(content, StandardCharsets.UTF_8));
		}
	}

	static int indexOf(byte[] hay, byte[] needle, int from) {
		outer: for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++)
				if (hay[i + j] != needle[j])
					continue outer;
			return i;
		}
		return -1;
	}
}

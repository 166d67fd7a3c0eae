/*
 * Uploads one local file as a multipart/form-data POST with an organizationCode text part and a
 * file part, sending the session id as a JSESSIONID cookie. The request body is written by hand
 * around a fixed boundary. The reply body is read whole as UTF-8 and handed to MResult, and any
 * IOException gives null. The connection is always disconnected in finally.
 */
package com.alritor.mobile.util;

import com.alritor.mobile.domain.MResult;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片上传（multipart/form-data）
 */
public class HttpUtil {

	private static final String BOUNDARY = "----alritorFormBoundary";
	private static final String LINE_END = "\r\n";

	/**
	 * 上传本地图片，带 organizationCode；IO 出错时为 null
	 */
	public static MResult postIcon(String url, String organizationCode, String sessionId,
			String localPath) {
		HttpURLConnection conn = null;
		try {
			File file = new File(localPath);
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Cookie", "JSESSIONID=" + sessionId);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			StringBuilder sb = new StringBuilder();
			sb.append("--").append(BOUNDARY).append(LINE_END);
			sb.append("Content-Disposition: form-data; name=\"organizationCode\"").append(LINE_END);
			sb.append("Content-Type: text/plain; charset=UTF-8").append(LINE_END);
			sb.append(LINE_END);
			// A null organizationCode is sent as an empty part rather than the text null.
			sb.append(organizationCode == null ? "" : organizationCode).append(LINE_END);
			sb.append("--").append(BOUNDARY).append(LINE_END);
			sb.append("Content-Disposition: form-data; name=\"file\"; filename=\"")
					.append(file.getName()).append("\"").append(LINE_END);
			sb.append("Content-Type: application/octet-stream").append(LINE_END);
			sb.append(LINE_END);
			out.write(sb.toString().getBytes("UTF-8"));
			// File bytes are copied in 4 KB chunks, so a large image is not held in memory at
			// once.
			InputStream in = new FileInputStream(file);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			// The closing boundary carries a trailing -- to end the multipart body.
			out.write((LINE_END + "--" + BOUNDARY + "--" + LINE_END).getBytes("UTF-8"));
			out.flush();
			out.close();

			// Codes of 400 and above are read from the error stream, so a server error body still
			// reaches MResult instead of throwing.
			InputStream is = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			if (is != null) {
				while ((len = is.read(buffer)) != -1) {
					reply.write(buffer, 0, len);
				}
				is.close();
			}
			return new MResult(reply.toString("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}

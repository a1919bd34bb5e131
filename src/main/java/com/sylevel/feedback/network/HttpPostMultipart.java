/*
 * Builds a multipart/form-data POST request and streams it directly onto an HttpURLConnection. The
 * constructor opens the connection, sets every request header and takes its output stream, so all
 * headers must be passed in at construction. The caller then adds parts with addFormField and
 * addFilePart in any order, and calls finish exactly once. Header text goes through a PrintWriter
 * and file bytes go raw to the same stream, so each part flushes the writer before writing raw
 * bytes. finish writes the closing delimiter, closes the body and returns the response text. It
 * throws instead when the status is not the expected success code.
 */
package com.sylevel.feedback.network;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * This helper class roughly implements "multipart/form-data" posting over HTTP
 * protocol.
 */
public class HttpPostMultipart {

	private final OutputStream mOutputStream;
	private final PrintWriter mWriter;
	private final HttpURLConnection mHttpConn;
	private final String mCharset;
	/**
	 * A new random boundary is made for each instance. The same value goes into the Content-Type
	 * header and into every part delimiter, so it must not change during the request.
	 */
	private final String mBoundary = UUID.randomUUID().toString();
	/**
	 * finish compares the status code exactly against this value. Any other status, including
	 * other 2xx codes, takes the error path.
	 */
	private final int mSuccessResponseCode;

	/**
	 * Multipart headers and delimiters are separated by CRLF, so the platform line separator is
	 * not used.
	 */
	private final static String LINE = "\r\n";

	public HttpPostMultipart(String requestURL, int successResponseCode, String charset,
							 Map<String, String> requestHeaders) throws IOException {
		mCharset = charset;
		mSuccessResponseCode = successResponseCode;

		URL url = new URL(requestURL);
		mHttpConn = (HttpURLConnection) url.openConnection();
		mHttpConn.setUseCaches(false);
		mHttpConn.setDoOutput(true);
		mHttpConn.setDoInput(true);

		// Every request property has to be set before getOutputStream below, which opens the
		// connection. After that point the headers can no longer be changed.
		mHttpConn.setRequestProperty("Content-Type","multipart/form-data; boundary=" + mBoundary);
		// Both timeouts are in milliseconds, so each one is 30 seconds.
		mHttpConn.setReadTimeout(30000);
		mHttpConn.setConnectTimeout(30000);

		// Caller headers are applied after the multipart Content-Type, and setRequestProperty
		// replaces an existing key. A caller-supplied "Content-Type" would therefore override the
		// boundary header.
		if (requestHeaders != null && !requestHeaders.isEmpty()) {
			Set<String> keys = requestHeaders.keySet();
			for (String key : keys) {
				mHttpConn.setRequestProperty(key, requestHeaders.get(key));
			}
		}

		mOutputStream = mHttpConn.getOutputStream();
		// Autoflush on a PrintWriter only affects println, printf and format, not append. That is
		// why every part method calls flush itself.
		mWriter = new PrintWriter(new OutputStreamWriter(mOutputStream, charset), true);
	}

	public void addFilePart(String fieldName, File uploadFile) throws IOException {
		String fileName = uploadFile.getName();
		// Each part is laid out as a "--boundary" line, its headers, a blank line, the content,
		// and a trailing CRLF.
		mWriter.append("--").append(mBoundary).append(LINE);
		mWriter.append("Content-Disposition: form-data; name=\"").append(fieldName).append("\"; filename=\"").append(fileName).append("\"").append(LINE);
		// guessContentTypeFromName returns null for unknown extensions, which are sent as plain
		// binary data.
		String contentType = URLConnection.guessContentTypeFromName(fileName);
		mWriter.append("Content-Type: ").append(contentType != null ? contentType : "application/octet-stream").append(LINE);
		mWriter.append("Content-Transfer-Encoding: binary").append(LINE);
		mWriter.append(LINE);
		// The header text must reach the stream before the raw file bytes. Without this flush,
		// text still buffered in the writer would be emitted after the file content.
		mWriter.flush();

		FileInputStream inputStream = new FileInputStream(uploadFile);
		try {
			// The file is copied in 4 KB chunks, so a large file is never held in memory as a
			// whole.
			byte[] buffer = new byte[4096];
			int bytesRead;
			while ((bytesRead = inputStream.read(buffer)) != -1) {
				mOutputStream.write(buffer, 0, bytesRead);
			}
			mOutputStream.flush();
		} finally {
			// The file is closed even when reading it or writing to the connection throws.
			inputStream.close();
		}

		// This CRLF ends the file content so that the next delimiter starts on its own line.
		mWriter.append(LINE).flush();
	}

	public void addFormField(String name, String value) {
		mWriter.append("--").append(mBoundary).append(LINE);
		mWriter.append("Content-Disposition: form-data; name=\"").append(name).append("\"").append(LINE);
		mWriter.append("Content-Type: text/plain; charset=").append(mCharset).append(LINE);
		mWriter.append(LINE);
		// The value is encoded with the charset passed to the constructor, and the part's
		// Content-Type header advertises that same charset.
		mWriter.append(value).append(LINE);
		mWriter.flush();
	}

	public String finish() throws IOException {
		mWriter.flush();
		// The closing delimiter is the boundary with a trailing "--". Closing the writer also
		// closes the connection's output stream, which completes the request body.
		mWriter.append("--").append(mBoundary).append("--").append(LINE);
		mWriter.close();

		String response = "";

		ByteArrayOutputStream responseStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int bytesRead;

		// getResponseCode waits for the server's reply, so this call is where the request actually
		// completes.
		if (mHttpConn.getResponseCode() == mSuccessResponseCode) {
			while ((bytesRead = mHttpConn.getInputStream().read(buffer)) != -1) {
				responseStream.write(buffer, 0, bytesRead);
			}
			// The response body is decoded with the same charset that was used for the request.
			response = responseStream.toString(mCharset);
			mHttpConn.disconnect();
		} else {
			// On a non-matching status the body is read from the error stream and put into the
			// exception message.
			while ((bytesRead = mHttpConn.getErrorStream().read(buffer)) != -1) {
				responseStream.write(buffer, 0, bytesRead);
			}
			mHttpConn.disconnect();
			throw new IOException("Server returned non-OK status: " +
				responseStream.toString(mCharset));
		}

		return response;
	}
}

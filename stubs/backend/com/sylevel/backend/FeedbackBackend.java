// Stand-in for the feedback library's backend: a small local HTTP server that takes feedback, log and file uploads.
package com.sylevel.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Listens on 127.0.0.1 only and takes the three requests the feedback library sends:
 * POST /feedback (JSON {"feedback":[…]}), POST /log (JSON {"log":[…]}) and POST /upload
 * (multipart/form-data with text fields and a "file" part). Each needs the X-Application and
 * X-Package headers. What is taken is kept in memory and, when a folder is given, written there.
 * Every answer is {"status":<code>,"data":{…}} with the same HTTP code; only 200 means taken.
 *
 * Run: java stubs/backend/com/sylevel/backend/FeedbackBackend.java [port] [folder]
 * (defaults 18089 and target/feedback-backend).
 */
public class FeedbackBackend
{
	public static final int DEFAULT_PORT = 18089;

	/** One request taken by the backend. */
	public static final class Received
	{
		public final int id;
		/** "feedback", "log" or "upload" */
		public final String endpoint;
		public final String application;
		public final String packageName;
		/** JSON body of a feedback or log request, null for an upload */
		public final String json;
		/** Text fields of an upload */
		public final Map<String, String> fields;
		public final String fileName;
		public final byte[] file;

		Received(int id, String endpoint, String application, String packageName, String json,
				 Map<String, String> fields, String fileName, byte[] file)
		{
			this.id = id;
			this.endpoint = endpoint;
			this.application = application;
			this.packageName = packageName;
			this.json = json;
			this.fields = fields;
			this.fileName = fileName;
			this.file = file;
		}
	}

	private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
	private static final Pattern NAME = Pattern.compile(";\\s*name=\"([^\"]*)\"");
	private static final Pattern FILE_NAME = Pattern.compile(";\\s*filename=\"([^\"]*)\"");

	private final HttpServer mServer;
	private final File mFolder;
	private final List<Received> mReceived = Collections.synchronizedList(new ArrayList<>());

	/**
	 * @param port   port on 127.0.0.1
	 * @param folder folder to write what is taken into, or null to keep it in memory only
	 */
	public FeedbackBackend(int port, File folder) throws IOException
	{
		mFolder = folder;
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		mServer.createContext("/feedback", exchange -> handle(exchange, "feedback"));
		mServer.createContext("/log", exchange -> handle(exchange, "log"));
		mServer.createContext("/upload", exchange -> handle(exchange, "upload"));
	}

	public void start()
	{
		if (mFolder != null)
		{
			mFolder.mkdirs();
		}
		mServer.start();
	}

	public void stop()
	{
		mServer.stop(0);
	}

	public int getPort()
	{
		return mServer.getAddress().getPort();
	}

	/** Requests taken at one endpoint ("feedback", "log" or "upload"), oldest first. */
	public List<Received> getReceived(String endpoint)
	{
		List<Received> list = new ArrayList<>();
		synchronized (mReceived)
		{
			for (Received r : mReceived)
			{
				if (r.endpoint.equals(endpoint))
				{
					list.add(r);
				}
			}
		}
		return list;
	}

	private void handle(HttpExchange exchange, String endpoint) throws IOException
	{
		try
		{
			byte[] body = exchange.getRequestBody().readAllBytes();
			String application = exchange.getRequestHeaders().getFirst("X-Application");
			String packageName = exchange.getRequestHeaders().getFirst("X-Package");
			String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
			if (!"POST".equals(exchange.getRequestMethod()))
			{
				answer(exchange, 405, "{\"error\":\"POST only\"}");
				return;
			}
			if (isEmpty(application) || isEmpty(packageName))
			{
				answer(exchange, 401, "{\"error\":\"X-Application and X-Package are required\"}");
				return;
			}

			Received received;
			int id = mReceived.size() + 1;
			if (endpoint.equals("upload"))
			{
				Matcher m = BOUNDARY.matcher(contentType == null ? "" : contentType);
				if (contentType == null || !contentType.startsWith("multipart/form-data") || !m.find())
				{
					answer(exchange, 400, "{\"error\":\"multipart/form-data expected\"}");
					return;
				}
				received = parseMultipart(id, application, packageName, body, m.group(1));
				if (received == null)
				{
					answer(exchange, 400, "{\"error\":\"a file part is required\"}");
					return;
				}
			}
			else
			{
				String json = new String(body, StandardCharsets.UTF_8).trim();
				if (contentType == null || !contentType.startsWith("application/json")
						|| !json.startsWith("{") || !json.endsWith("}")
						|| !Pattern.compile("\"" + endpoint + "\"\\s*:\\s*\\[").matcher(json).find())
				{
					answer(exchange, 400, "{\"error\":\"JSON with a " + endpoint + " array expected\"}");
					return;
				}
				received = new Received(id, endpoint, application, packageName, json, Collections.emptyMap(), null, null);
			}
			mReceived.add(received);
			save(received);
			System.out.println("taken " + endpoint + " #" + id + " from " + packageName);
			answer(exchange, 200, "{\"id\":" + id + (received.file != null ? ",\"size\":" + received.file.length : "") + "}");
		}
		catch (RuntimeException e)
		{
			answer(exchange, 500, "{\"error\":\"" + e.getClass().getSimpleName() + "\"}");
		}
	}

	private static Received parseMultipart(int id, String application, String packageName, byte[] body, String boundary)
	{
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		Map<String, String> fields = new LinkedHashMap<>();
		String fileName = null;
		byte[] file = null;
		int pos = indexOf(body, delimiter, 0);
		while (pos >= 0)
		{
			int start = pos + delimiter.length;
			// "--boundary--" closes the body
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')
			{
				break;
			}
			start += 2; // CRLF after the delimiter
			int next = indexOf(body, delimiter, start);
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (next < 0 || headerEnd < 0 || headerEnd > next)
			{
				break;
			}
			String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
			// the CRLF before the next delimiter belongs to the delimiter
			byte[] content = Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, next - 2));
			Matcher name = NAME.matcher(headers);
			Matcher partFileName = FILE_NAME.matcher(headers);
			if (partFileName.find())
			{
				fileName = partFileName.group(1);
				file = content;
			}
			else if (name.find())
			{
				fields.put(name.group(1), new String(content, StandardCharsets.UTF_8));
			}
			pos = next;
		}
		if (file == null)
		{
			return null;
		}
		return new Received(id, "upload", application, packageName, null, fields, fileName, file);
	}

	private static int indexOf(byte[] data, byte[] pattern, int from)
	{
		outer:
		for (int i = Math.max(0, from); i <= data.length - pattern.length; i++)
		{
			for (int j = 0; j < pattern.length; j++)
			{
				if (data[i + j] != pattern[j])
				{
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private void save(Received r) throws IOException
	{
		if (mFolder == null)
		{
			return;
		}
		String prefix = String.format("%04d-%s", r.id, r.endpoint);
		if (r.json != null)
		{
			Files.write(new File(mFolder, prefix + ".json").toPath(), r.json.getBytes(StandardCharsets.UTF_8));
		}
		else
		{
			StringBuilder text = new StringBuilder();
			for (Map.Entry<String, String> field : r.fields.entrySet())
			{
				text.append(field.getKey()).append('=').append(field.getValue()).append('\n');
			}
			text.append("file=").append(r.fileName).append('\n');
			Files.write(new File(mFolder, prefix + ".txt").toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
			Files.write(new File(mFolder, prefix + "-" + r.fileName.replaceAll("[^A-Za-z0-9._-]", "_")).toPath(), r.file);
		}
	}

	private static void answer(HttpExchange exchange, int status, String data) throws IOException
	{
		byte[] bytes = ("{\"status\":" + status + ",\"data\":" + data + "}").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream os = exchange.getResponseBody())
		{
			os.write(bytes);
		}
	}

	private static boolean isEmpty(String s)
	{
		return s == null || s.isEmpty();
	}

	public static void main(String[] args) throws IOException
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		File folder = new File(args.length > 1 ? args[1] : "target/feedback-backend");
		FeedbackBackend backend = new FeedbackBackend(port, folder);
		backend.start();
		System.out.println("Feedback backend listening on http://127.0.0.1:" + backend.getPort()
				+ "/ (feedback, log, upload), keeping requests in " + folder.getAbsolutePath());
	}
}

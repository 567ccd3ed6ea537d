// Stand-in for the QuaveRa desktop server (the "PTP/1.0" exchange server the app's
// com.obnoria.erp.extensions.exchange.PtpProtocol talks to), which cannot be had. Plain Java, no Android.
// It listens on 127.0.0.1 only, serves the files of one folder for GET (zlib-compressed, as the client
// inflates them), never serves a licence (401), and keeps what is posted in <folder>/posted/ and in
// memory for tests. Start by hand: java desktopserver.PtpServer <folder> <port>   (port 0 = any free port)
package desktopserver;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * One connection at a time, as the client opens one per exchange. Per connection: requests
 * "METHOD /name PTP/1.0\r\n", headers "name: value\r\n", an empty line, then for POST a body of
 * content-length bytes sent in chunk-size pieces, each piece but the last confirmed with "OK\r\n" by the
 * receiver (the server for POST, the client for GET). Answers are "code text\r\n", headers, an empty
 * line and, for a GET with 200, the body. "CLOSE / PTP/1.0" ends the connection.
 */
public class PtpServer {

	public static final int OK = 200;
	public static final int NOT_AUTHORIZED = 401;
	public static final int NOT_FOUND = 404;
	public static final int SERVER_ERROR = 501;

	/** Chunk size the server uses for GET bodies, so the client's "OK" acknowledgements are used. */
	public static final int GET_CHUNK_SIZE = 512;

	/** Sub folder of the served folder where posted data is written. */
	public static final String POSTED_DIR = "posted";

	// Limits keeping every loop bounded.
	private static final int MAX_LINE = 8192;
	private static final int MAX_HEADERS = 100;
	private static final int MAX_REQUESTS_PER_CONNECTION = 100000;
	private static final int MAX_BODY = 256 * 1024 * 1024;
	private static final int READ_TIMEOUT_MS = 120000;

	private static final byte[] CHUNK_OK = "OK\r\n".getBytes(StandardCharsets.US_ASCII);

	// Field types of a posted document schema (com.obnoria.erp.helpers.SQLiteHelper codes).
	private static final int TYPE_INTEGER = 1;
	private static final int TYPE_REAL = 2;
	private static final int TYPE_TEXT = 3;
	private static final int TYPE_LONG = 12;

	/** One accepted POST (one package of a document post, or one file). */
	public static class Posted {
		/** The name from the request line, without the leading "/" (a file post may carry a full path). */
		public final String name;
		/** "document" or "file". */
		public final String contentType;
		/** The file-type header ("gps" for the GPS track), or null. */
		public final String fileType;
		/** All request headers, names in lower case. */
		public final Map<String, String> headers;
		/** The body, inflated when it was sent with "compressed: true". */
		public final byte[] body;
		/** Documents of a document package (empty for files). */
		public final List<PostedDocument> documents;
		/** Where the body was written under posted/. */
		public final File savedAs;

		Posted(String name, String contentType, String fileType, Map<String, String> headers, byte[] body,
				List<PostedDocument> documents, File savedAs) {
			this.name = name;
			this.contentType = contentType;
			this.fileType = fileType;
			this.headers = headers;
			this.body = body;
			this.documents = documents;
			this.savedAs = savedAs;
		}
	}

	/** One document of a document package: head field values and the rows of its sub table. */
	public static class PostedDocument {
		/** Head field name to value: String (TEXT, "" for null), Integer, Long, Double, or null (other types). */
		public final Map<String, Object> head = new LinkedHashMap<String, Object>();
		/** Sub table rows, field name to value as for head; empty when the schema has no sub table fields. */
		public final List<Map<String, Object>> lines = new ArrayList<Map<String, Object>>();

		@Override
		public String toString() {
			return head + " " + lines;
		}
	}

	private final File folder;
	private final int requestedPort;
	private final List<Posted> posts = Collections.synchronizedList(new ArrayList<Posted>());
	private final List<String> requestLog = Collections.synchronizedList(new ArrayList<String>());
	private int postSequence;

	private volatile boolean running;
	private ServerSocket serverSocket;
	private volatile Socket current;
	private Thread thread;

	public PtpServer(File folder, int port) {
		this.folder = folder;
		this.requestedPort = port;
	}

	public synchronized void start() throws IOException {
		if (running)
			return;
		serverSocket = new ServerSocket();
		serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort));
		running = true;
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				acceptLoop();
			}
		}, "PtpServer-" + serverSocket.getLocalPort());
		thread.setDaemon(true);
		thread.start();
	}

	/** The bound port (the free port chosen when 0 was given); -1 before start. */
	public int getPort() {
		ServerSocket ss = serverSocket;
		return ss == null ? -1 : ss.getLocalPort();
	}

	public String getHost() {
		return InetAddress.getLoopbackAddress().getHostAddress();
	}

	public File getFolder() {
		return folder;
	}

	public File getPostedFolder() {
		return new File(folder, POSTED_DIR);
	}

	public void stop() {
		Thread t;
		synchronized (this) {
			running = false;
			closeQuietly(serverSocket);
			closeQuietly(current);
			t = thread;
			thread = null;
		}
		if (t != null && t != Thread.currentThread()) {
			try {
				t.join(5000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/** All accepted posts, in arrival order. */
	public List<Posted> getPosts() {
		synchronized (posts) {
			return new ArrayList<Posted>(posts);
		}
	}

	/**
	 * Bodies (inflated) of the accepted posts with this name; a file posted under a full path also
	 * matches its last path segment, e.g. "liteerp.db".
	 */
	public List<byte[]> getPostedBodies(String name) {
		List<byte[]> result = new ArrayList<byte[]>();
		for (Posted p : getPosts()) {
			if (matches(p, name))
				result.add(p.body);
		}
		return result;
	}

	/** Documents of all accepted packages posted under this document name, in order. */
	public List<PostedDocument> getPostedDocuments(String name) {
		List<PostedDocument> result = new ArrayList<PostedDocument>();
		for (Posted p : getPosts()) {
			if (matches(p, name))
				result.addAll(p.documents);
		}
		return result;
	}

	/** One entry per request: "GET exchange.xml 200", "POST Orders 200", "CLOSE", ... */
	public List<String> getRequestLog() {
		synchronized (requestLog) {
			return new ArrayList<String>(requestLog);
		}
	}

	private static boolean matches(Posted p, String name) {
		return p.name.equals(name) || baseName(p.name).equals(name);
	}

	private void acceptLoop() {
		while (running) {
			Socket socket;
			try {
				socket = serverSocket.accept();
			} catch (IOException e) {
				// closed by stop()
				break;
			}
			current = socket;
			try {
				socket.setSoTimeout(READ_TIMEOUT_MS);
				serve(socket);
			} catch (IOException e) {
				if (running)
					log("connection ended: " + e.getMessage());
			} finally {
				closeQuietly(socket);
				current = null;
			}
		}
	}

	private void serve(Socket socket) throws IOException {
		InputStream in = new BufferedInputStream(socket.getInputStream());
		OutputStream out = new BufferedOutputStream(socket.getOutputStream());
		for (int i = 0; i < MAX_REQUESTS_PER_CONNECTION && running; i++) {
			String requestLine = readLine(in, true);
			if (requestLine == null)
				return; // client went away without CLOSE
			int first = requestLine.indexOf(' ');
			int last = requestLine.lastIndexOf(' ');
			if (first <= 0 || last <= first || !requestLine.substring(last + 1).equals("PTP/1.0")
					|| requestLine.charAt(first + 1) != '/') {
				requestLog.add(requestLine + " " + SERVER_ERROR);
				respond(out, SERVER_ERROR);
				return;
			}
			String method = requestLine.substring(0, first);
			String name = requestLine.substring(first + 2, last);
			Map<String, String> headers = readHeaders(in);

			if (method.equals("CLOSE")) {
				requestLog.add("CLOSE");
				return;
			} else if (method.equals("GET")) {
				int code = handleGet(name, in, out);
				requestLog.add("GET " + name + " " + code);
			} else if (method.equals("POST")) {
				int length = parseInt(headers.get("content-length"), -1);
				if (length < 0 || length > MAX_BODY) {
					// the body cannot be skipped without its length, so the connection ends
					requestLog.add("POST " + name + " " + SERVER_ERROR);
					respond(out, SERVER_ERROR);
					return;
				}
				int code = handlePost(name, headers, length, in, out);
				requestLog.add("POST " + name + " " + code);
				respond(out, code);
			} else {
				// unknown method: its body, if any, is unknown too, so the connection ends
				requestLog.add(method + " " + name + " " + SERVER_ERROR);
				respond(out, SERVER_ERROR);
				return;
			}
		}
	}

	private int handleGet(String name, InputStream in, OutputStream out) throws IOException {
		if (name.toLowerCase().endsWith(".license")) {
			// This stand-in never hands out a licence.
			respond(out, NOT_AUTHORIZED);
			return NOT_AUTHORIZED;
		}
		if (name.isEmpty() || name.startsWith(".") || name.contains("/") || name.contains("\\")) {
			respond(out, NOT_FOUND);
			return NOT_FOUND;
		}
		File file = new File(folder, name);
		if (!file.isFile()) {
			respond(out, NOT_FOUND);
			return NOT_FOUND;
		}
		byte[] data;
		try {
			data = deflate(Files.readAllBytes(file.toPath()));
		} catch (IOException e) {
			respond(out, SERVER_ERROR);
			return SERVER_ERROR;
		}
		StringBuilder sb = new StringBuilder(statusLine(OK));
		sb.append("content-length: ").append(data.length).append("\r\n");
		sb.append("compressed: true\r\n");
		sb.append("chunk-size: ").append(GET_CHUNK_SIZE).append("\r\n");
		sb.append("creation-time: ").append(file.lastModified()).append("\r\n");
		sb.append("\r\n");
		out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
		int pos = 0;
		while (pos < data.length) {
			int n = Math.min(GET_CHUNK_SIZE, data.length - pos);
			out.write(data, pos, n);
			pos += n;
			out.flush();
			if (pos < data.length)
				expectChunkOk(in);
		}
		out.flush();
		return OK;
	}

	/** Reads the body (acknowledging chunks) and returns the answer code; the answer is sent by the caller. */
	private int handlePost(String name, Map<String, String> headers, int length, InputStream in, OutputStream out)
			throws IOException {
		int chunkSize = parseInt(headers.get("chunk-size"), 0);
		if (chunkSize <= 0)
			chunkSize = length;
		byte[] body = new byte[length];
		int pos = 0;
		while (pos < length) {
			int n = Math.min(chunkSize, length - pos);
			readFully(in, body, pos, n);
			pos += n;
			if (pos < length) {
				out.write(CHUNK_OK);
				out.flush();
			}
		}

		if ("true".equalsIgnoreCase(headers.get("compressed"))) {
			try {
				body = inflate(body);
			} catch (DataFormatException e) {
				log("POST " + name + ": bad zlib data: " + e.getMessage());
				return SERVER_ERROR;
			}
		}
		String contentType = headers.get("content-type");
		List<PostedDocument> documents = new ArrayList<PostedDocument>();
		if ("document".equals(contentType)) {
			try {
				documents = parseDocuments(body);
			} catch (IOException e) {
				log("POST " + name + ": bad document package: " + e.getMessage());
				return SERVER_ERROR;
			}
		} else if (!"file".equals(contentType)) {
			return SERVER_ERROR;
		}
		File saved = save(name, contentType, body, documents);
		posts.add(new Posted(name, contentType, headers.get("file-type"), headers, body,
				Collections.unmodifiableList(documents), saved));
		return OK;
	}

	/**
	 * Package layout (big-endian): short schema size (bytes after it), short head field count, short sub
	 * table field count, then per field a nil-terminated name and a short type; then documents to the end:
	 * head values, and when the schema has sub table fields a short row count and the rows. Values: TEXT
	 * nil-terminated UTF-8, INTEGER int, LONG(12) long, REAL double, any other type nothing.
	 */
	static List<PostedDocument> parseDocuments(byte[] body) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
		List<PostedDocument> documents = new ArrayList<PostedDocument>();
		try {
			int schemaSize = in.readShort();
			int headCount = in.readShort();
			int subCount = in.readShort();
			if (headCount < 0 || subCount < 0)
				throw new IOException("negative field count");
			List<String> headNames = new ArrayList<String>();
			List<Integer> headTypes = new ArrayList<Integer>();
			List<String> subNames = new ArrayList<String>();
			List<Integer> subTypes = new ArrayList<Integer>();
			int read = 6;
			for (int i = 0; i < headCount; i++) {
				String field = readCString(in);
				headNames.add(field);
				headTypes.add((int) in.readShort());
				read += field.getBytes(StandardCharsets.UTF_8).length + 3;
			}
			for (int i = 0; i < subCount; i++) {
				String field = readCString(in);
				subNames.add(field);
				subTypes.add((int) in.readShort());
				read += field.getBytes(StandardCharsets.UTF_8).length + 3;
			}
			if (read != schemaSize + 2)
				throw new IOException("schema size " + schemaSize + " does not match its fields (" + (read - 2) + ")");
			while (in.available() > 0) {
				PostedDocument doc = new PostedDocument();
				readValues(in, headNames, headTypes, doc.head);
				if (subCount > 0) {
					int rows = in.readShort();
					for (int r = 0; r < rows; r++) {
						Map<String, Object> line = new LinkedHashMap<String, Object>();
						readValues(in, subNames, subTypes, line);
						doc.lines.add(line);
					}
				}
				documents.add(doc);
			}
		} catch (EOFException e) {
			throw new IOException("package ends too early");
		}
		return documents;
	}

	private static void readValues(DataInputStream in, List<String> names, List<Integer> types,
			Map<String, Object> values) throws IOException {
		for (int i = 0; i < names.size(); i++) {
			int type = types.get(i);
			Object value;
			if (type == TYPE_TEXT)
				value = readCString(in);
			else if (type == TYPE_INTEGER)
				value = in.readInt();
			else if (type == TYPE_LONG)
				value = in.readLong();
			else if (type == TYPE_REAL)
				value = in.readDouble();
			else
				value = null;
			values.put(names.get(i), value);
		}
	}

	private static String readCString(DataInputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		int available = in.available();
		for (int i = 0; i <= available; i++) {
			int b = in.readUnsignedByte();
			if (b == 0)
				return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
			bytes.write(b);
		}
		throw new EOFException();
	}

	private synchronized File save(String name, String contentType, byte[] body, List<PostedDocument> documents)
			throws IOException {
		File dir = getPostedFolder();
		if (!dir.isDirectory() && !dir.mkdirs())
			throw new IOException("Cannot create " + dir);
		postSequence++;
		String prefix = String.format("%03d_", postSequence) + baseName(name).replaceAll("[^A-Za-z0-9._-]", "_");
		File file;
		if ("document".equals(contentType)) {
			file = new File(dir, prefix + ".pkg");
			StringBuilder text = new StringBuilder();
			for (PostedDocument doc : documents)
				text.append(doc).append('\n');
			Files.write(new File(dir, prefix + ".txt").toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
		} else {
			file = new File(dir, prefix);
		}
		FileOutputStream fos = new FileOutputStream(file);
		try {
			fos.write(body);
		} finally {
			fos.close();
		}
		return file;
	}

	private static Map<String, String> readHeaders(InputStream in) throws IOException {
		Map<String, String> headers = new LinkedHashMap<String, String>();
		for (int i = 0; i <= MAX_HEADERS; i++) {
			String line = readLine(in, false);
			if (line.isEmpty())
				return headers;
			int colon = line.indexOf(": ");
			if (colon <= 0)
				throw new IOException("bad header line: " + line);
			headers.put(line.substring(0, colon).toLowerCase(), line.substring(colon + 2));
		}
		throw new IOException("too many headers");
	}

	/** A line ended by CRLF, UTF-8; null at end of stream before any byte when eofAllowed. */
	private static String readLine(InputStream in, boolean eofAllowed) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for (int i = 0; i < MAX_LINE; i++) {
			int b = in.read();
			if (b == -1) {
				if (eofAllowed && bytes.size() == 0)
					return null;
				throw new EOFException("end of stream inside a line");
			}
			if (b == '\r') {
				if (in.read() != '\n')
					throw new IOException("CR not followed by LF");
				return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
			}
			bytes.write(b);
		}
		throw new IOException("line too long");
	}

	private static void expectChunkOk(InputStream in) throws IOException {
		for (int i = 0; i < CHUNK_OK.length; i++) {
			if (in.read() != CHUNK_OK[i])
				throw new IOException("chunk not confirmed by client");
		}
	}

	private static void readFully(InputStream in, byte[] buffer, int offset, int length) throws IOException {
		while (length > 0) {
			int r = in.read(buffer, offset, length);
			if (r <= 0)
				throw new EOFException("end of stream inside a body");
			offset += r;
			length -= r;
		}
	}

	private static void respond(OutputStream out, int code) throws IOException {
		out.write((statusLine(code) + "\r\n").getBytes(StandardCharsets.US_ASCII));
		out.flush();
	}

	private static String statusLine(int code) {
		String text;
		switch (code) {
		case OK:
			text = "OK";
			break;
		case NOT_AUTHORIZED:
			text = "Not Authorized";
			break;
		case NOT_FOUND:
			text = "Not Found";
			break;
		default:
			text = "Server Error";
		}
		return code + " " + text + "\r\n";
	}

	static byte[] deflate(byte[] data) {
		Deflater deflater = new Deflater();
		try {
			deflater.setInput(data);
			deflater.finish();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			while (!deflater.finished()) {
				int n = deflater.deflate(buffer);
				bos.write(buffer, 0, n);
			}
			return bos.toByteArray();
		} finally {
			deflater.end();
		}
	}

	static byte[] inflate(byte[] data) throws DataFormatException {
		Inflater inflater = new Inflater();
		try {
			inflater.setInput(data);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			while (!inflater.finished()) {
				int n = inflater.inflate(buffer);
				if (n == 0 && (inflater.needsInput() || inflater.needsDictionary()))
					throw new DataFormatException("incomplete zlib data");
				bos.write(buffer, 0, n);
				if (bos.size() > MAX_BODY)
					throw new DataFormatException("inflated body too large");
			}
			return bos.toByteArray();
		} finally {
			inflater.end();
		}
	}

	private static int parseInt(String value, int defaultValue) {
		if (value == null)
			return defaultValue;
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	private static String baseName(String name) {
		int slash = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		return name.substring(slash + 1);
	}

	private static void closeQuietly(java.io.Closeable c) {
		if (c == null)
			return;
		try {
			c.close();
		} catch (IOException e) {
			// nothing to do
		}
	}

	private static void log(String message) {
		System.err.println("PtpServer: " + message);
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 1 || args.length > 2) {
			System.err.println("usage: java desktopserver.PtpServer <folder> [port]   (port 0 or none = any free port)");
			System.exit(2);
		}
		File folder = new File(args[0]);
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 0;
		final PtpServer server = new PtpServer(folder, port);
		server.start();
		System.out.println("PTP/1.0 stand-in listening on " + server.getHost() + ":" + server.getPort()
				+ ", folder " + folder.getAbsolutePath());
		Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
			@Override
			public void run() {
				server.stop();
			}
		}));
		Thread t = server.thread;
		if (t != null)
			t.join();
	}
}

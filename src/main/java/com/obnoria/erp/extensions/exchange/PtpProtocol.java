/*
 * Talks to a server over a plain TCP socket using a text protocol shaped like HTTP. A request is a
 * line such as "GET /name PTP/1.0", then "name: value" header lines, then a blank line. The reply
 * is a status line, response headers and a raw body. connect must come first; commonHeaders must
 * be prepared before any request and postHeaders before post, since those requests write them.
 * Bodies move in chunks, and the receiver answers every chunk except the last with "OK\r\n".
 * readCode and readHeaders share one scratch buffer, and an optional listener hears about each
 * transfer step.
 */
package com.obnoria.erp.extensions.exchange;

import com.obnoria.erp.R;
import com.obnoria.erp.helpers.LiteErp;
import com.obnoria.erp.helpers.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

public class PtpProtocol {

	// Data types
	final public static int FILE = 0;
	final public static int DATABASE = 1;
	final public static int DOCUMENT = 3;

	// methods
	final public static int GET = 1;
	final public static int POST = 2;

	// Connection_types
	final public static int REMOTE_CONNECTION = 2;
	final public static int LOCAL_CONNECTION = 1;

	// Response Codes
	final public static int OK = 200;
	final public static int CONNECTION_ERROR = 502;
	final public static int SERVER_ERROR = 501;
	final public static int NOT_FOUND = 404;
	final public static int NOT_AUTHORIZED = 401;

	// Headers

	// common
	final public static String CONNECTION_TYPE = "conn-type";
	final public static String NAME = "name";
	final public static String USER_AGENT = "user-agent";
	final public static String CONTENT_LENGTH = "content-length";
	final public static String CONTENT_TYPE = "content-type";

	// Exclusive for Response
	final static public String COMPRESSED = "compressed";
	final static public String CREATION_TIME = "creation-time";

	// Exclusive for Request
	final static public String ADD_TIME = "add-time";
	final static public String CHUNK_SIZE = "chunk-size";
	final static public String CLIENT_TYPE = "client-type";
	final static public String DB_VERSION = "db-version";
	final static public String CONN_TYPE = "conn-type";
	
	// Exclusive for File
	final static public String FILE_TYPE = "file-type";
	
	private ExchangeLog log;
	private Map<String, Header> postHeaders;
	private Map<String, Header> commonHeaders;
	/**
	 * Scratch space shared by readCode and readHeaders, holding one token at a time; a token may
	 * hold at most 1023 bytes, one less than the length, before they throw.
	 */
	private byte buffer[] = new byte[MAX_BUFFER];
	/**
	 * Written by close so the server sees the end of the session before the socket goes away.
	 */
	private final static String closeString = "CLOSE / PTP/1.0\r\n\r\n";
	/**
	 * Acknowledgement that follows every body chunk except the last, in both directions: sendBody
	 * waits for it and readBody writes it.
	 */
	private final static String chunkOk = "OK\r\n";
	private final static int MAX_BUFFER = 1024;

	private Socket socket;
	private OutputStream out;
	private InputStream in;
	
	private Listener listener;
	
	/**
	 * Called synchronously from get, post, sendBody and readBody on the thread doing the transfer;
	 * the loaded value passed to onBodyTransfer is the running total of body bytes, not the size
	 * of one chunk.
	 */
	public interface Listener {
		
		/**
		 * start transferring file body, headers are done
		 * @param method
		 * @param fileSize
		 */
		void onStartBodyTransfer(int method, int fileSize);
		
		/**
		 * a part of file body was transferred
		 * @param method
		 * @param loaded
		 */
		public void onBodyTransfer(int method, int loaded);
		
		/**
		 * start transferring new file
		 * @param method
		 * @param fileName
		 */
		void onStartTransfer(int method, String fileName);
	}
	
	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public PtpProtocol(ExchangeLog log) {
		this.log = log;
	}

	/**
	 * timeout is in seconds and setSoTimeout takes milliseconds, so 30 becomes 30000 and any read
	 * blocking longer throws SocketTimeoutException; the connect itself is not bounded by this
	 * value.
	 */
	public void connect(String host, int port, int timeout)
			throws UnknownHostException, IOException {
		log.add(3, LiteErp.getLocaleString(R.string.connectingTo), " " , host);
		socket = new Socket(host, port);
		socket.setSoTimeout(timeout * 1000);
		Logger.info(PtpProtocol.class.getName(), "Connected to server: " + host + " port: " + port);
		out = socket.getOutputStream();
		in = socket.getInputStream();
		Logger.info(PtpProtocol.class.getName(), "Connected socket input/output stream was set");
	}

	/**
	 * Does nothing once out is null, so repeated calls, including the one from finalize after an
	 * explicit close, have no further effect.
	 */
	public void close() throws IOException {
		if (out != null) {
			sendString(closeString);
			out.close();
			in.close();
			socket.close();
			out = null;
			in = null;
			socket = null;
		}
	}

	/**
	 * Replaces any earlier map; the connection type is stored as decimal text, so LOCAL_CONNECTION
	 * becomes "1".
	 */
	public void prepareCommonHeaders(String userAgent, int connectionType) {
		commonHeaders = new HashMap<String, Header>();
		commonHeaders.put(USER_AGENT, new Header(USER_AGENT, userAgent));
		commonHeaders.put(CONNECTION_TYPE, new Header(CONNECTION_TYPE, new Integer(
				connectionType).toString()));
	}

	/**
	 * These values are only announced to the server; the chunk size actually used when sending is
	 * the argument passed to post.
	 */
	public void preparePostHeaders(int chunkSize) {
		postHeaders = new HashMap<String, Header>();
		postHeaders.put(ADD_TIME, new Header(ADD_TIME, "true"));
		postHeaders.put(CLIENT_TYPE, new Header(CLIENT_TYPE, "Android"));
		postHeaders.put(DB_VERSION, new Header(DB_VERSION, "5"));
		postHeaders.put(CHUNK_SIZE, new Header(CHUNK_SIZE, new Integer(
				chunkSize).toString()));
	}

	/**
	 * getBytes encodes with the platform default charset.
	 */
	public void sendString(String header) throws IOException {
		out.write(header.getBytes());
	}

	@Override
	protected void finalize() {
		try {
			close();
		} catch (IOException e) {
			Logger.exception(PtpProtocol.class.getName() + "::finalize", e);
		}
	}

	/**
	 * Returns the status code and also stores it in get. The body is read only on 200; 404, 401
	 * and 501 are logged, and any other code is simply returned. Headers are read for every code,
	 * so the stream ends up positioned after them.
	 */
	public int get(Get get) throws IOException, PtpProtocolException {
		
		log.add(3, LiteErp.getLocaleString(R.string.requestOf), " " , get.getName());
    	if (listener != null) {
    		listener.onStartTransfer(PtpProtocol.GET, get.getName());
    	}
		
		sendUrl(PtpProtocol.GET, get.getName());
		sendHeaders(commonHeaders);
		finishHeaders();
		int code = readCode();
		Map<String, Header> headers = readHeaders();
		if (code == PtpProtocol.OK) {
			Header contentLength = headers.get(PtpProtocol.CONTENT_LENGTH);
			if (contentLength == null) {
				throw new PtpProtocolException(
						"Mandatory header content-length isn't found");
			}
			// A missing or negative length aborts before any body byte is read.
			int bodyLength = contentLength.getValueAsInt();
			if (bodyLength < 0) {
				throw new PtpProtocolException(
						"Invalid content-length: " + bodyLength);
			}
			get.initData(bodyLength);
			Header compressed = headers.get(PtpProtocol.COMPRESSED);
			// The comparison ignores case, so "TRUE" and "true" both set the flag; any other value
			// leaves it untouched.
			if (compressed != null
					&& compressed.getValue().toLowerCase().equals("true"))
				get.setCompressed(true);
			// When chunk-size is absent it stays 0, which readBody treats as one chunk covering
			// the whole body.
			int chunkSize = 0;
			Header chunkHeader = headers.get(PtpProtocol.CHUNK_SIZE);
			if (chunkHeader!=null){
				chunkSize = chunkHeader.getValueAsInt();
				if (chunkSize < 0) {
					throw new PtpProtocolException(
							"Invalid chunk-size: " + chunkSize);
				}
			}
			Header creationTime = headers.get(PtpProtocol.CREATION_TIME);
			if (creationTime != null) {
				get.setCreationTime(creationTime.getValueAsLong());
			}
			
			if (listener != null) {
				listener.onStartBodyTransfer(PtpProtocol.GET, get.getData().length);
			}
			
			readBody(get, chunkSize);
		} else if (code == PtpProtocol.NOT_FOUND) { 
			log.add(2, get.getName() + " " + LiteErp.getLocaleString(R.string.dataNotFound));
		} else if (code == PtpProtocol.NOT_AUTHORIZED) {
			log.add(2, LiteErp.getLocaleString(R.string.notAuthorized));
		} else if (code == PtpProtocol.SERVER_ERROR) {
			log.add(2, LiteErp.getLocaleString(R.string.serverError));
		}
		get.setResponseCode(code);
		return code;
	}
	
	/**
	 * Each package goes out as a separate full request with its own content-length. The loop stops
	 * at the first non-200 reply and returns that code, leaving later packages unsent. With zero
	 * packages nothing is sent and OK is returned.
	 */
	public int post(Post post, int chunkSize) throws IOException, PtpProtocolException {
		
		log.add(3, LiteErp.getLocaleString(R.string.postOf), " " , post.getView());
    	if (listener != null) {
    		listener.onStartTransfer(PtpProtocol.POST, post.getName());
    	}
    	int code = OK;
    	
    	for (int packageIdx = 0; packageIdx < post.getPackageCount(); packageIdx++) {
    		
			
			byte[] data  = post.getPackageData(packageIdx); 
			
			sendUrl(PtpProtocol.POST, post.getName());
			sendHeaders(commonHeaders);
			sendHeaders(postHeaders);
			sendHeader(PtpProtocol.CONTENT_LENGTH, new Integer(data.length).toString());
			if (post instanceof PostDocument) {
				sendHeader(PtpProtocol.CONTENT_TYPE, "document");
			} else if (post instanceof PostFile) {
				sendHeader(PtpProtocol.CONTENT_TYPE, "file");
				PostFile pf = (PostFile)post;
				if (pf.getFileType() != null)
					sendHeader(FILE_TYPE, pf.getFileType());
			}
			if (post.isCompressed()) {
				sendHeader(PtpProtocol.COMPRESSED, "true");
			}
			
			finishHeaders();
			
	    	if (listener != null) {
	    		listener.onStartBodyTransfer(PtpProtocol.POST, data.length);
	    	}

			sendBody(data, chunkSize);
			code = readCode();
			// Response headers are read only to consume them, so the next package's reply starts
			// at its status line.
			readHeaders();
			post.setResponseCode(packageIdx, code);
			if (code!=PtpProtocol.OK)
				break;
    	}
		return code;
	}

	/**
	 * HashMap iteration order is unspecified, so these headers go out in no fixed order.
	 */
	private void sendHeaders(Map<String, Header> headers) throws IOException {
		for (Map.Entry<String, Header> entry : headers.entrySet()) {
			sendString(entry.getValue().getHeaderString());
		}
	}
	
	private void sendHeader(String name, String value) throws IOException {
		Header header = new Header(name, value);
		sendString(header.getHeaderString());
	}

	/**
	 * The empty line ends the header block; the server expects the body or the reply only after
	 * it.
	 */
	private void finishHeaders() throws IOException {
		sendString("\r\n");
	}

	private void sendUrl(int method, String fileName) throws IOException,
			PtpProtocolException {
		StringBuffer buffer = new StringBuffer();
		switch (method) {
		case GET:
			buffer.append("GET ");
			break;
		case PtpProtocol.POST:
			buffer.append("POST ");
			break;
		default:
			throw new PtpProtocolException("Unknown method num: "
					+ method);
		}
		// For example, GET with the name "stock" writes "GET /stock PTP/1.0\r\n".
		buffer.append("/").append(fileName).append(" PTP/1.0\r\n");
		sendString(buffer.toString());

	}

	/**
	 * For example, 2500 bytes with chunkSize 1024 go out as 1024, 1024 and 452 bytes, and an
	 * "OK\r\n" is awaited after the first two but not after the last. With chunkSize 0 the whole
	 * array is sent at once, and an empty array sends nothing.
	 */
	private void sendBody(byte[] data, int chunkSize) throws IOException,
			PtpProtocolException {
		int curPos = 0;
		if (chunkSize == 0)
			chunkSize = data.length;
		int nextPos;
		while (curPos < data.length) {
			if (chunkSize > data.length - curPos) {
				nextPos = data.length - curPos;
			} else {
				nextPos = chunkSize;
			}
			out.write(data, curPos, nextPos);
			curPos += nextPos;
			// Wait OK\r\n
			if (curPos < data.length && !readAndCheck(chunkOk.getBytes()))
				throw new PtpProtocolException(
						"Chunk isn't confirmed by server.");
	    	// Reports the running total, which is 1024, then 2048, then 2500 in the example above.
	    	if (this.listener != null) {
	    		this.listener.onBodyTransfer(POST, curPos);
	    	}
		}
	}

	/**
	 * Reads the status line up to CRLF and parses only the characters before the first space, so
	 * "200 OK\r\n" yields 200 and the reason text is dropped. A CR not followed by LF, or a
	 * non-numeric code, throws.
	 */
	private int readCode() throws IOException, PtpProtocolException {
		char curSym;
		boolean codeIsRead = false;
		int nextPos = 0;
		while (true) {
			int ch = in.read();
			if (ch == -1) {
				throw new PtpProtocolException("Unexpected end of stream. Read "
						+ nextPos + "bytes");
			}
			curSym = (char) ch;
			if (curSym == '\r') {
				ch = (byte) in.read();
				if (ch != '\n') {
					String answ = new String(buffer, 0, nextPos);
					throw new PtpProtocolException(
							"Error reading response code: " + answ);
				} else {
					String answ = new String(buffer, 0, nextPos);
					try {
						int code = Integer.parseInt(answ);
						return code;
					} catch (NumberFormatException e) {
						throw new PtpProtocolException(
								"Error parsing response code: " + answ);
					}
				}
			}
			// Once a space is seen, codeIsRead stays true, and every later character up to the CR
			// is skipped.
			if (curSym == ' ')
				codeIsRead = true;
			if (!codeIsRead) {
				if (nextPos < buffer.length - 1) {
					buffer[nextPos++] = (byte) ch;
				} else {
					throw new PtpProtocolException(
							"Buffer overloaded (headers): "
									+ new String(buffer, 0, nextPos));
				}
			}
		}
	}

	/**
	 * Parses "name: value" lines until an empty line. Names are lowercased for lookup and values
	 * are kept as sent; a repeated name keeps its last value. A colon inside a value is stored as
	 * data, because valueIsRead is already set by then.
	 */
	private Map<String, Header> readHeaders() throws PtpProtocolException, IOException {
		Map<String, Header> headers = new HashMap<String, Header>();
		boolean valueIsRead = false;
		String headerName = null;
		String value = null;
		// Starts as '\n' so that a CRLF at the very start counts as the empty line and returns an
		// empty map.
		char prevSym = '\n';
		int nextPos = 0;
		while (true) {
			int ch = in.read();
			if (ch == -1) {
				throw new PtpProtocolException("Unexpected end of stream. Read "
						+ nextPos + "bytes");
			}
			char curSym = (char) ch;
			if (curSym == ':' && !valueIsRead) {
				ch = (byte) in.read();
				if (ch != ' ') {
					throw new PtpProtocolException(
							"Error reading (': ')"
									+ new String(buffer, 0, nextPos));
				} else {
					headerName = new String(buffer, 0, nextPos).toLowerCase();
					valueIsRead = true;
					nextPos = 0;
				}
			} else if (curSym == '\r' && prevSym == '\n') {
				ch = (byte) in.read();
				if (ch != '\n') {
					throw new PtpProtocolException(
							"Error reading header (new line): "
									+ new String(buffer, 0, nextPos));
				} else {
					break;
				}
			} else if (curSym == '\r') { // CR must be followed by LF (\n)
				ch = (byte) in.read();
				if (ch != '\n') {
					throw new PtpProtocolException(
							"Error reading header (new line): "
									+ new String(buffer, 0, nextPos));
				} else {
					value = new String(buffer, 0, nextPos);
					if (headerName != null)
						headers.put(headerName, new Header(headerName, value));
					else
						throw new PtpProtocolException("Name of header is missed: "
								+ new String(buffer, 0, nextPos));
					headerName = null;
					value = null;
					valueIsRead = false;
					nextPos = 0;
				}
			} else if (nextPos < buffer.length - 1) {
				buffer[nextPos++] = (byte) ch;
			} else {
				throw new PtpProtocolException(
						"Buffer overloaded (headers): "
								+ new String(buffer, 0, nextPos));
			}
			// After a line ending, ch holds the LF just read, so prevSym becomes '\n' and a CR
			// that follows at once is recognised as the end of the headers.
			prevSym = (char) ch;
		}
		return headers;
	}

	/**
	 * Compares the next array.length bytes one by one and returns false at the first mismatch,
	 * leaving the remaining bytes unread.
	 */
	private boolean readAndCheck(byte[] array) throws IOException {
		for (int i = 0; i < array.length; i++) {
			byte ch = (byte) in.read();
			if (ch != array[i])
				return false;
		}
		return true;

	}

	/**
	 * Mirrors sendBody: fills get's buffer in chunkSize slices and writes "OK\r\n" after every
	 * slice but the last, so the server sends the next slice only after that acknowledgement.
	 */
	private void readBody(Get get, int chunkSize) throws IOException,
			PtpProtocolException {
		byte[] data = get.getData();
		int curPos = 0;
		if (chunkSize == 0)
			chunkSize = data.length;
		int nextPos;
		int needRead;
		while (curPos < data.length) {
			if (chunkSize > data.length - curPos) {
				needRead = data.length - curPos;
			} else {
				needRead = chunkSize;
			}
			nextPos = curPos;
			// read may return fewer bytes than asked for, so this loops until the slice is
			// complete; a return of 0 or -1 means the stream ended early.
			while (needRead > 0) {
                int r = in.read(data, nextPos, needRead);
                if (r <= 0)
					throw new PtpProtocolException(
									"Unexpected end of stream. It were read "
											+ nextPos + " bytes");
				nextPos += r;
				needRead -= r;
			}
			curPos = nextPos;
			if (curPos < data.length)
				sendString(chunkOk);
	    	if (this.listener != null) {
	    		this.listener.onBodyTransfer(GET, curPos);
	    	}
		}
	}

}

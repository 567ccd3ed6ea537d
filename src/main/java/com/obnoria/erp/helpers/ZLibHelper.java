package com.obnoria.erp.helpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * zlib (RFC 1950) compression of whole streams, the form of the "compressed: true" data of the
 * exchange protocol and of the archived object files.
 */
public class ZLibHelper {
	private static final int BUFFER_SIZE = 8192;

	/**
	 * Reads the stream to its end and returns its zlib-deflated bytes. The stream is not closed.
	 */
	public static byte[] encode(InputStream in) throws IOException, DataFormatException {
		// The default Deflater writes the zlib header and trailer at the default level.
		Deflater deflater = new Deflater();
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] input = new byte[BUFFER_SIZE];
			byte[] output = new byte[BUFFER_SIZE];
			int read;
			while ((read = in.read(input)) != -1) {
				deflater.setInput(input, 0, read);
				// Output is drained until the deflater has taken all of this input; the buffer is
				// refilled only after that.
				while (!deflater.needsInput()) {
					int count = deflater.deflate(output);
					bos.write(output, 0, count);
				}
			}
			// finish, then draining until finished, writes the remaining data and the Adler-32
			// trailer.
			deflater.finish();
			while (!deflater.finished()) {
				int count = deflater.deflate(output);
				bos.write(output, 0, count);
			}
			return bos.toByteArray();
		} finally {
			// end frees the native memory even when reading fails.
			deflater.end();
		}
	}

	/**
	 * Inflates zlib data and writes the result to out. The stream is not closed. Throws
	 * DataFormatException for data that is not zlib or is cut short.
	 */
	public static void decodeAndSave(byte[] data, OutputStream out) throws IOException, DataFormatException {
		Inflater inflater = new Inflater();
		try {
			// The whole input is given at once. Bytes after the end of the zlib stream are
			// ignored.
			inflater.setInput(data);
			byte[] output = new byte[BUFFER_SIZE];
			while (!inflater.finished()) {
				int count = inflater.inflate(output);
				// Without these checks, zero output with no input left would loop forever.
				if (count == 0) {
					if (inflater.needsDictionary()) {
						throw new DataFormatException("Compressed data needs a preset dictionary");
					}
					if (inflater.needsInput()) {
						throw new DataFormatException("Compressed data is incomplete");
					}
				}
				out.write(output, 0, count);
			}
		} finally {
			inflater.end();
		}
	}
}

/*
 * Converts primitive values to and from big-endian byte arrays through ByteBuffer, whose default
 * order is big-endian. For example, getBytes(1) gives 00 00 00 01, and getInt on that array
 * returns 1.
 */
package com.obnoria.erp.helpers;

import java.nio.ByteBuffer;

public class BytesHelper {
	public static byte[] getBytes(byte data) {
		return ByteBuffer.allocate(1).put(data).array();
	}
	
	public static byte[] getBytes(short data) {
		return ByteBuffer.allocate(2).putShort(data).array();
	}
	
	public static byte[] getBytes(int data) {
		return ByteBuffer.allocate(4).putInt(data).array();
	}

	public static byte[] getBytes(long data) {
		return ByteBuffer.allocate(8).putLong(data).array();
	}
	
	public static byte[] getBytes(double data) {
		return ByteBuffer.allocate(8).putDouble(data).array();
	}
	
	public static byte[] getBytes(float data) {
		return ByteBuffer.allocate(4).putFloat(data).array();
	}
	
	/**
	 * Reads the first 8 bytes of data; throws BufferUnderflowException when fewer are present.
	 */
	public static long getLong(byte[] data) {
		return ByteBuffer.wrap(data).getLong();
	}
	
	public static int getInt(byte[] data) {
		return ByteBuffer.wrap(data).getInt();
	}
	
	public static short getShort(byte[] data) {
		return ByteBuffer.wrap(data).getShort();
	}
	
	/**
	 * Reads bytes offset to offset+7; throws IndexOutOfBoundsException when that range does not
	 * fit in data.
	 */
	public static long getLong(byte[] data, int offset) {
		return ByteBuffer.wrap(data, offset, 8).getLong();
	}
	
	public static int getInt(byte[] data, int offset) {
		return ByteBuffer.wrap(data, offset, 4).getInt();
	}
}

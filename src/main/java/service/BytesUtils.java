/*
 * Reads little-endian numbers at an absolute byte offset. Each call wraps the array afresh, so
 * reads share no buffer position and the caller's array is only read.
 */
package service;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 字节数组转数值工具
 * 按小端序读取（监控数据是发送端 DSP 板内存中的 C 结构体）
 */
public class BytesUtils {

	private static ByteBuffer wrap(byte[] bytes) {
		return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
	}

	public static short getShort(byte[] bytes, int index) {
		// Throws IndexOutOfBoundsException when index + 2 exceeds the length; for example, bytes
		// FD FF at index 0 give -3.
		return wrap(bytes).getShort(index);
	}

	public static int getInt(byte[] bytes, int index) {
		return wrap(bytes).getInt(index);
	}

	public static float getFloat(byte[] bytes, int index) {
		return wrap(bytes).getFloat(index);
	}

	public static double getDouble(byte[] bytes, int index) {
		return wrap(bytes).getDouble(index);
	}

	public static long getLong(byte[] bytes, int index) {
		return wrap(bytes).getLong(index);
	}
}

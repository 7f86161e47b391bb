package service;

/**
 * 数据转换服务
 */
public class ServiceImpl {

	/**
	 * 把字符数组复制到字节数组，每个字符取低字节，参数顺序同 System.arraycopy
	 * @param dst
	 * @param dstPos
	 * @param src
	 * @param srcPos
	 * @param length
	 */
	public static void charToByte(byte[] dst, int dstPos, char[] src, int srcPos, int length) {
		for(int i = 0; i < length; i++) {
			dst[dstPos + i] = (byte)src[srcPos + i];
		}
	}
}

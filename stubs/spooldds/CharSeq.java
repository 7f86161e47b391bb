package spooldds;

import java.io.Serializable;

/**
 * 替身：DDS 中间件的字符序列类型（DataFormat.payload）
 */
public class CharSeq implements Serializable {
	private char[] m_chars;

	public CharSeq(char[] chars) {
		m_chars = chars;
	}

	public int size() {
		return m_chars.length;
	}

	/**
	 * 把序列复制到传入的数组并返回它
	 * @param dst
	 * @return
	 */
	public char[] toArrayChar(char[] dst) {
		System.arraycopy(m_chars, 0, dst, 0, m_chars.length);
		return dst;
	}
}

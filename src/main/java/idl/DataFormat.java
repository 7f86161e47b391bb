/*
 * One packet of a monitoring message: the header gives the packet's index and the whole message's
 * length, and the payload carries the packet's characters.
 */
package idl;

import java.io.Serializable;

import spooldds.CharSeq;

/**
 * 监控数据包（IDL 类型）：一条消息按 64000 字符分包发送
 */
public class DataFormat implements Serializable {
	public PktHdr pkt_hdr = new PktHdr();
	public CharSeq payload = new CharSeq(new char[0]);

	/**
	 * 包头
	 */
	public static class PktHdr implements Serializable {
		public int pkt_id;   //本包在消息中的序号
		public int pkt_len;  //整条消息的字节数
	}
}

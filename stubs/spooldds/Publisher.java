package spooldds;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import idl.DataFormat;
import idl.ManagerToUser;

/**
 * 替身：另一端的发布程序
 * 参数 <域> <主题> <iControl> <iTimeStamp>：仿真管理软件，发一个 ManagerToUser 样本；
 * 参数 <域> <主题> <文件>：仿真软件，把文件的字节作为一条监控消息，按 64000 字符分包发出
 */
public class Publisher {

	public static void main(String [] args) throws IOException {
		SpoolTopic topic = new SpoolTopic(Integer.parseInt(args[0]), args[1]);
		if(args.length == 4) {
			ManagerToUser mu = new ManagerToUser();
			mu.iControl = Integer.parseInt(args[2]);
			mu.iTimeStamp = Integer.parseInt(args[3]);
			topic.write(mu);
			return;
		}
		byte[] data = Files.readAllBytes(Paths.get(args[2]));
		for(int pkt = 0; pkt * 64000 < data.length; pkt++) {
			writePacket(topic, data, pkt);
		}
	}

	/**
	 * 发出消息的第 pkt 个包，每个字节一个字符
	 * @param topic
	 * @param data
	 * @param pkt
	 * @throws IOException
	 */
	public static void writePacket(SpoolTopic topic, byte[] data, int pkt) throws IOException {
		char[] chars = new char[Math.min(64000, data.length - pkt * 64000)];
		for(int i = 0; i < chars.length; i++) {
			chars[i] = (char)(data[pkt * 64000 + i] & 0xFF);
		}
		DataFormat df = new DataFormat();
		df.pkt_hdr.pkt_id = pkt;
		df.pkt_hdr.pkt_len = data.length;
		df.payload = new CharSeq(chars);
		topic.write(df);
	}
}

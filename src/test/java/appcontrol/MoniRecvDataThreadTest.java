/*
 * Drives MoniRecvDataThread end to end. From the flow model and the component pairs it must derive
 * four topics. It then receives packets through the file spool, reassembles them and prints each
 * parsed SYS_CTRL_TAB. Captured output must hold one printed record per topic, including a message
 * split over two packets that are sent out of order.
 */
package appcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

import spooldds.Publisher;
import spooldds.SpoolTopic;

/**
 * 监控数据接收线程测试：由流程建模得到 topic，经 DDS 替身收包、拼包并解析控制表
 */
public class MoniRecvDataThreadTest {

	@Test
	public void receivesAndParsesEachTopic() throws Exception {
		System.setProperty("dds.spool", Files.createTempDirectory("dds").toString());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream old = System.out;
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			MoniRecvDataThread thread = new MoniRecvDataThread("", "", Arrays.asList("a|b", "b|c", "c|a", "a|d", "a|x", "e|a"),
					"src/test/resources/flow.xml", "src/test/resources/ctrltab.h");
			thread.start();
			// Waits until readers exist for all four topics before publishing, because a
			// SpoolTopic reader ignores samples already in its directory when it is built.
			for(int i = 0; i < 500 && thread.m_TopicToDDSCom.size() < 4; i++) {
				Thread.sleep(20);
			}
			String[] topics = {"CmpAtoCmpB", "CmpBtoCmpC_SIM", "CmpCtoCmpA", "CmpCtoCmpA_SIM"};
			assertEquals(new HashSet<>(Arrays.asList(topics)), thread.m_topicSet);

			for(int t = 0; t < 3; t++) {
				Publisher.writePacket(new SpoolTopic(0, topics[t]), message(t + 1, 40), 0);
			}
			// 64040 bytes split into packet 0 with 64000 bytes and packet 1 with the last 40.
			byte[] twoPackets = message(4, 64040);  //两个包，先发第二个
			Publisher.writePacket(new SpoolTopic(0, topics[3]), twoPackets, 1);
			Publisher.writePacket(new SpoolTopic(0, topics[3]), twoPackets, 0);

			String text = "";
			// Splitting on llCount gives 5 pieces once four records have been printed.
			for(int i = 0; i < 500 && text.split("llCount").length < 5; i++) {
				Thread.sleep(20);
				text = out.toString("UTF-8");
			}
			for(int t = 0; t < topics.length; t++) {
				assertTrue(text, text.contains("recved topicName:" + topics[t] + "\n[head|-1431677611, iMode|" + (t + 1)
						+ ", sLevel[4]|-3 5 0 0, fGain|1.5, name[4]|ab, dFreq|2.5, llCount|1099511627776]\n"));
			}
		} finally {
			System.setOut(old);
		}
	}

	/** 按测试头文件的 SYS_CTRL_TAB 构造一条小端序的监控消息 */
	private static byte[] message(int iMode, int length) {
		ByteBuffer buf = ByteBuffer.allocate(length).order(ByteOrder.LITTLE_ENDIAN);
		// Fills the first 40 bytes. 0xAAAA5555 read as a signed int is -1431677611, the two shorts
		// plus putInt(0) make sLevel -3 5 0 0, and 1L << 40 is 1099511627776; any bytes past 40
		// stay zero.
		buf.putInt(0xAAAA5555).putInt(iMode).putShort((short) -3).putShort((short) 5).putInt(0).putFloat(1.5f).put(new byte[] {'a', 'b', 0, 0}).putDouble(2.5).putLong(1L << 40);
		return buf.array();
	}
}

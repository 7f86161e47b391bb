/*
 * Runs AppFeedBackThread over the file-spool DDS. Two ManagerToUser samples sent through
 * Publisher.main must reach m_mulist in the order they were sent, and stopRunning must end the
 * thread.
 */
package appcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.nio.file.Files;

import org.junit.Test;

import dds.DDSParticipant;
import idl.ManagerToUser;
import spooldds.Publisher;

/**
 * 反馈接收线程测试：经 DDS 替身收到仿真管理软件的反馈
 */
public class AppFeedBackThreadTest {

	@Test
	public void queuesFeedbackInOrderAndStops() throws Exception {
		// A fresh spool directory for each run keeps samples from earlier runs out of this topic.
		System.setProperty("dds.spool", Files.createTempDirectory("dds").toString());
		AppFeedBackThread thread = new AppFeedBackThread(DDSParticipant.getDDSParticipant(), 0,
				DDSParticipant.IDLType.ManagerToUserType, "ManagerToUser");
		thread.start();
		Publisher.main(new String[] {"0", "ManagerToUser", "1", "100"});
		Publisher.main(new String[] {"0", "ManagerToUser", "2", "200"});
		// Polls for up to 500 × 20 ms, which is 10 s, then asserts whatever has arrived.
		for(int i = 0; i < 500 && thread.m_mulist.size() < 2; i++) {
			Thread.sleep(20);
		}
		ManagerToUser first = thread.m_mulist.poll();
		ManagerToUser second = thread.m_mulist.poll();
		assertEquals(1, first.iControl);
		assertEquals(100, first.iTimeStamp);
		assertEquals(2, second.iControl);
		assertEquals(200, second.iTimeStamp);

		thread.stopRunning();
		thread.join(5000);
		assertFalse(thread.isAlive());
	}
}

package spooldds;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 替身：DDS 中间件按域、按主题的样本交换，在本机的进程之间传递样本。
 * 每个样本是目录 <根>/<域>/<主题>/ 下的一个文件（根取系统属性 dds.spool，默认在临时目录下），
 * 先以临时名写入再改名；读者只按先后各取一次它建立之后写入的样本（同易失的 DDS 读者）。
 */
public class SpoolTopic {
	private static AtomicLong m_counter = new AtomicLong();

	private File m_dir;
	private Set<String> m_taken = new HashSet<>();

	public SpoolTopic(int domain, String topicName) {
		String root = System.getProperty("dds.spool", new File(System.getProperty("java.io.tmpdir"), "dds-spool").getPath());
		m_dir = new File(new File(root, String.valueOf(domain)), topicName);
		String[] old = m_dir.list();
		if(old != null) {
			m_taken.addAll(Arrays.asList(old));
		}
		m_dir.mkdirs();
	}

	/**
	 * 写入一个样本
	 * @param sample
	 * @throws IOException
	 */
	public void write(Serializable sample) throws IOException {
		String name = String.format("%013d-%09d-%s.smp", System.currentTimeMillis(), m_counter.incrementAndGet(), UUID.randomUUID());
		File tmp = new File(m_dir, name + ".tmp");
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(tmp))) {
			out.writeObject(sample);
		}
		Files.move(tmp.toPath(), new File(m_dir, name).toPath(), StandardCopyOption.ATOMIC_MOVE);
	}

	/**
	 * 取最早的未取样本，没有时稍等后返回 null
	 * @return
	 */
	public Object take() {
		String next = null;
		for(String name : m_dir.list()) {
			if(name.endsWith(".smp") && !m_taken.contains(name) && (next == null || name.compareTo(next) < 0)) {
				next = name;
			}
		}
		if(next == null) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}
		m_taken.add(next);
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(m_dir, next)))) {
			return in.readObject();
		} catch (IOException | ClassNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}
}

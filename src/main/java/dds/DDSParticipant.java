/*
 * Hands out one participant per process, created on first use; getDDSParticipant is synchronized,
 * so concurrent first calls still share one instance.
 */
package dds;

/**
 * DDS 域参与者，每个进程一个
 */
public class DDSParticipant {
	private static DDSParticipant m_participant;

	/**
	 * IDL 数据类型
	 */
	public enum IDLType { ManagerToUserType, DataFormatType }

	/**
	 * 得到本进程的域参与者
	 * @return
	 */
	public static synchronized DDSParticipant getDDSParticipant() {
		if(m_participant == null) {
			m_participant = new DDSParticipant();
		}
		return m_participant;
	}
}

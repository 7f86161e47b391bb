package dds;

import java.lang.reflect.Field;

import spooldds.SpoolTopic;

/**
 * DDS 通信：在某个域的某个主题上发布或订阅
 */
public class DDSCommunication {

	public enum PubOrSubType { Pub, Sub }

	private SpoolTopic m_reader;

	/**
	 * DDSCommunication构造函数，订阅时在该域的主题上建立读者
	 * @param ddsParticipant
	 * @param domain
	 * @param idlType
	 * @param pubOrSub
	 * @param topicName
	 */
	public DDSCommunication(DDSParticipant ddsParticipant, int domain,
			DDSParticipant.IDLType idlType, PubOrSubType pubOrSub, String topicName) {
		if(pubOrSub == PubOrSubType.Sub) {
			m_reader = new SpoolTopic(domain, topicName);
		}
	}

	/**
	 * 读取主题的下一个样本，复制到传入的对象中
	 * @param idl
	 * @return 0 读到样本，非 0 没有样本
	 */
	public int cmmDataRead(Object idl) {
		Object sample = m_reader == null ? null : m_reader.take();
		if(sample == null) return -1;
		try {
			for(Field field : idl.getClass().getFields()) {
				field.set(idl, field.get(sample));
			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			return -1;
		}
		return 0;
	}
}

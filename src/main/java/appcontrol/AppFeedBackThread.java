/*
 * Runs a thread that subscribes to a DDS topic and puts each ManagerToUser sample it reads into a
 * concurrent queue that other threads can poll. The constructor builds the subscriber only when a
 * participant is given, and run loops until stopRunning sets the volatile flag.
 */
package appcontrol;

import dds.DDSCommunication;
import dds.DDSParticipant;

import idl.ManagerToUser;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 仿真环境监控管理消息反馈线程得到反馈的仿真管理软件消息
 *
 */
public class AppFeedBackThread extends Thread {

    private volatile boolean m_stopped;
    private DDSCommunication m_Connection;
    private DDSParticipant.IDLType m_IdlType;
  
    /**
     * A ConcurrentLinkedQueue lets this thread offer while consumers poll without extra locking.
     */
    public Queue<ManagerToUser> m_mulist = new ConcurrentLinkedQueue<ManagerToUser>();    
    
	/**
	 * AppFeedBackThread构造函数
	 * @param ddsParticipant
	 * @param domain
	 * @param IDLType
	 * @param topicName
	 */
	public AppFeedBackThread(DDSParticipant ddsParticipant, Integer domain,
                             DDSParticipant.IDLType IDLType, String topicName) {
		m_IdlType = IDLType;
        m_Connection = null;
        m_stopped = false;
        // With a null participant the connection stays null and run returns at once.
        if (ddsParticipant != null) {
            m_Connection = new DDSCommunication(ddsParticipant, domain,
                    IDLType, DDSCommunication.PubOrSubType.Sub, topicName);
        }
    }
	
	/**
	 * stopRunning, 用于停止线程
	 */
	public synchronized void stopRunning() {
		m_stopped = true;
	}

    /*
     * @see java.lang.Thread#run()
     */
    @Override
    public void run() {
        System.out.println("AppFeedBackThread start run!");
        while (true) {
            //停止接收
            if (m_stopped || m_Connection == null)
                return;

            switch (m_IdlType) {
            case ManagerToUserType: {
            	ManagerToUser recvIdl = new ManagerToUser();
                int ret = m_Connection.cmmDataRead(recvIdl);
                // A nonzero result means no sample was read, and the loop retries immediately.
                if (ret != 0) continue;
                System.out.printf("recved:%d time: %d\n", recvIdl.iControl, recvIdl.iTimeStamp);
                m_mulist.offer(recvIdl);
                break;
            }
            // Any other IDL type is never read; the loop only reports the error and keeps going.
            default:
            	System.err.println("unexpected input IDLType");
            	break;
            }
        }
    }

    /**
     * 启动反馈接收线程，topic 取 args[0]，缺省为 ManagerToUser
     */
    public static void main(String [] args) {
    	AppFeedBackThread thread = new AppFeedBackThread(DDSParticipant.getDDSParticipant(), 0,
    			DDSParticipant.IDLType.ManagerToUserType, args.length > 0 ? args[0] : "ManagerToUser");
    	thread.start();
    }
}

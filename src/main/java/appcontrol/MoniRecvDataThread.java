/*
 * Receives simulation monitoring data over DDS and prints decoded control-table fields. run fixes
 * the order. getSpbInfo maps flow-model node ids to "component|config", getTopicList turns the
 * arrow list into topic names, Struc.parseStructSize loads member layouts from the control-table
 * header, and recvData subscribes to each topic and polls until stopped. readMoniData reassembles
 * each message from packets, parseMoniData checks a four-byte header, and parseCtrlTab with
 * getVarValue decodes the message field by field.
 */
package appcontrol;

import EvteRo.Struc;

import dds.DDSCommunication;
import dds.DDSParticipant;

import idl.DataFormat;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

import service.BytesUtils;
import service.ServiceImpl;

/**
 * MoniRecvDataThread
 * 仿真结果监控数据接收线程
 *
 */
public class MoniRecvDataThread extends Thread{
	DDSParticipant m_ddsParticipant = DDSParticipant.getDDSParticipant();
	
	String m_redisIP;
    String m_redisChannelName;
	String m_flowFilePath;
	String m_ctrlTabFilePath;
	
	List<String> m_arrowList;
	Map<String, String> m_SpbIdToCmp;
	Set<String> m_topicSet;
	int m_iDomain = 0; 
	volatile boolean m_bStop = false;
	Map<String, DDSCommunication> m_TopicToDDSCom;
	Map<String, List<String>> m_structTypeToMember;
	
	/**
	 * 仿真结果监控数据接收线程构造函数
	 * @param redisIP
	 * @param redisChannelName
	 * @param arrowList
	 * @param flowFilePath
	 * @param ctrlTabFilePath
	 */
	public MoniRecvDataThread(String redisIP, String redisChannelName, 
			List<String> arrowList, String flowFilePath, String ctrlTabFilePath) {
		super();
   	 	m_redisIP = redisIP;
   	 	m_redisChannelName = redisChannelName;		
		m_SpbIdToCmp = new HashMap<>();
		m_topicSet = new HashSet<>();
		m_TopicToDDSCom = new HashMap<>();
		m_arrowList = arrowList;
		m_flowFilePath = flowFilePath;
		m_ctrlTabFilePath = ctrlTabFilePath;
	}
	
	/**
	 * 停止线程
	 */
	public void stopRunning() {
		m_bStop = true;
	}
	
	/*
	 * Override 线程运行函数
	 * @see java.lang.Thread#run()
	 */
	@Override
	public void run() {
		// Topic building needs the node map and decoding needs the struct map, so these steps must
		// finish before recvData starts.
		getSpbInfo();
		getTopicList(); //通过箭头列表及流程建模文件信息，得到topic列表
		
		m_structTypeToMember = new HashMap<>();
		Struc.parseStructSize(m_ctrlTabFilePath, m_structTypeToMember);
		recvData();
		System.out.print(m_topicSet);
	}
	
	/**
	 * 通过解析流程建模文件，获取仿真软件ID到部件及仿真配置属性的映射
	 */
	private void getSpbInfo() {
		File flowModelFile = new File(m_flowFilePath);
		SAXReader reader = new SAXReader();
		Document doc = null;
		try {
			doc = reader.read(flowModelFile);
		    Element root = doc.getRootElement();       
		    Iterator<Element> rootChild = root.elementIterator("node");
		    // A node is stored only when both its component and config names are non-empty, so a
		    // node without 所属部件 gets no entry and arrows touching it are skipped later.
		    while (rootChild.hasNext()) {
		        Element nodeEle = rootChild.next();
		        String spbId = nodeEle.attributeValue("id");
		        
		        Element levelEle = nodeEle.element("层级属性"); 
		        Element cmpEle = levelEle.element("所属部件"); //如果流程里只有一层，不一定有所属部件
		        String cmpName = cmpEle == null ? "" : cmpEle.attributeValue("name");
		        String simuConfig = levelEle.element("部署配置").element("仿真配置").attributeValue("name");
		        if(!cmpName.isEmpty() && !simuConfig.isEmpty()) {
		        	m_SpbIdToCmp.put(spbId, cmpName + "|" + simuConfig);
		        }
		    }		
		} 
		catch (DocumentException e) {
		    e.printStackTrace();
		}
	}
	
	/**
	 * 通过箭头列表及流程建模文件信息，得到topic列表
	 */
	private void getTopicList() {
		// Each arrow is "startId|endId". Topics are built only between different components, and
		// the source node's config decides the name: start "A" and end "B" give "CmpAtoCmpB" for
		// 实时处理, "CmpAtoCmpB_SIM" for 仿真, and both for 一致性对比.
		for(String arrow : m_arrowList) {
			String [] startAndEnd = arrow.split("\\|");
			if(startAndEnd.length == 2) {
				String startSpbId = startAndEnd[0];
				String endSpbId = startAndEnd[1];
				//如果流程描述有问题，箭头的源点和终点不存在，则略过
				if(m_SpbIdToCmp.containsKey(startSpbId) && m_SpbIdToCmp.containsKey(endSpbId)){
					String[] startCmpInfo = m_SpbIdToCmp.get(startSpbId).split("\\|");
					String[] endCmpInfo = m_SpbIdToCmp.get(endSpbId).split("\\|");
					if(startCmpInfo.length == 2 && endCmpInfo.length == 2) {
						String startCmpName = startCmpInfo[0];
						String endCmpName = endCmpInfo[0];
						if(startCmpName.equals(endCmpName)) continue;
						
						String simuConfig = startCmpInfo[1];
						String topicName = "Cmp" + startCmpName + "toCmp" + endCmpName;
						if(simuConfig.equals("实时处理")) {  //如果是实时处理，就添加主体（非带_SIM）
							m_topicSet.add(topicName);
						}
						else if(simuConfig.equals("仿真")) {
							m_topicSet.add(topicName + "_SIM");
						}
						else if(simuConfig.equals("一致性对比")) {
							m_topicSet.add(topicName);
							m_topicSet.add(topicName + "_SIM");
						}
					}
				}
			}
		}
	}
	
	private void parseMoniData(byte[] moniDataByte) {
		// Only a buffer starting with 0x55 0x55 0xAA 0xAA is decoded, using the SYS_CTRL_TAB
		// layout; anything else is ignored.
		if(moniDataByte[0] == 0x55 && moniDataByte[1] == 0x55
				&& moniDataByte[2] == (byte)0xAA && moniDataByte[3] == (byte)0xAA) {
			List<String> sysCtrlTab = new ArrayList<>();
			parseCtrlTab(moniDataByte, m_structTypeToMember.get("SYS_CTRL_TAB"), sysCtrlTab);
			System.out.println(sysCtrlTab);
		}
	}
	
	private void recvData() {
		for(String topicName : m_topicSet) {
			DDSCommunication ddsCom = new DDSCommunication(m_ddsParticipant, m_iDomain,
					DDSParticipant.IDLType.DataFormatType, DDSCommunication.PubOrSubType.Sub, topicName);
			m_TopicToDDSCom.put(topicName, ddsCom);
		}
		
		while(!m_bStop && !m_topicSet.isEmpty()) {
			// Topics are read one after another, and each readMoniData call waits until its
			// message is complete or the thread is stopped.
			for(String topicName : m_topicSet) {
				DDSCommunication ddsCom = m_TopicToDDSCom.get(topicName);
				byte[] dataByte = readMoniData(ddsCom);
				if(dataByte == null) continue;
				System.out.printf("recved topicName:%s\n", topicName);
				parseMoniData(dataByte);
			}
		}	
	}
	
	
	/**
	 * Collects packets until their payload sizes add up to pkt_len, skipping failed reads and
	 * negative lengths. The buffer is sized from the first accepted packet, and each payload goes
	 * to charToByte with pkt_id * 64000 as its offset. With pkt_len 100000, packets 0 and 1
	 * carrying 64000 and 36000 chars complete the message. A stop returns null and drops any
	 * partial message.
	 */
	private byte[] readMoniData(DDSCommunication ddsCom) {
		byte[] dataByte = null;
		int dataSize = 0;
		while(!m_bStop) {
			DataFormat recvIdl = new DataFormat();
			int ret = ddsCom.cmmDataRead(recvIdl);
			if(ret != 0) continue;
			if(recvIdl.pkt_hdr.pkt_len < 0) continue;
			
			if(dataByte == null) {
				dataByte = new byte[recvIdl.pkt_hdr.pkt_len];
			}
			char [] dataChar = new char[recvIdl.payload.size()];
			ServiceImpl.charToByte(dataByte, recvIdl.pkt_hdr.pkt_id * 64000, 
					recvIdl.payload.toArrayChar(dataChar), 0, recvIdl.payload.size());
			dataSize += recvIdl.payload.size();
			if(dataSize >= recvIdl.pkt_hdr.pkt_len) {
				break;
			}
		}		
		return m_bStop ? null : dataByte;
	}
	
	/**
	 * 解析结构体数据
	 * @param moniDataByte
	 * @param structMember
	 * @param ctrlTab
	 * @return
	 */
	private int parseCtrlTab(byte[] moniDataByte, List<String> structMember, 
			List<String> ctrlTab) {
		// A bit cursor walks the members in order; each entry is "type|name|bits" from
		// parseStructSize, and the array count comes from the brackets in the name.
		int iTabSize = 0;
		int iReadBit = 0;
		for(String strMem : structMember) {
			String [] varInfo = strMem.split("\\|");
			String varType = varInfo[0];
			String varName = varInfo[1];
			int varSize = Integer.parseInt(varInfo[2]);
			int iArraySize = 1;
			if(varName.contains("[")) {
				iArraySize = getArraySize(varName);
			}
			
			int iCurByte = iReadBit / 8;
			int iCurReadBit = iReadBit % 8;
			
			// Members that start off a byte boundary, or whose width is not a multiple of 8, are
			// skipped, but the cursor still moves past them. After "int|a|32" and a 3-bit field
			// the cursor sits at bit 35, so a following char is skipped too.
			if(iCurReadBit == 0 && varSize % 8 == 0) {  //若都为8的整数倍，则可以按字节读取， 若是布尔类型数据，中间会有占位bit未使用，不考虑
				String varValue = getVarValue(moniDataByte, iCurByte, iArraySize, varSize, varType);
				ctrlTab.add(varName + "|" + varValue);
			}
			iReadBit += varSize * iArraySize;
		}
		return iTabSize;
	}
	
	/**
	 * 根据字节数据，按变量类型得到数值
	 * @param varByte
	 * @param startIndex
	 * @param iArraySize
	 * @param varSize
	 * @param varType
	 * @return
	 */
	private String getVarValue(byte[] varByte, int startIndex, int iArraySize, int varSize, String varType) {
		// The bit width becomes a byte count, and element i is read at startIndex + i * size. char
		// elements are joined as characters with no separator, so char[4] gives "ABCD". Other
		// types give space-separated numbers, and the trailing space is trimmed. A 4- or 8-byte
		// type not named in the checks adds nothing.
		String varValue = new String();
		varSize /= 8;   //总体为8bit的整数倍（外层判断了本函数）
		for(int i=0; i<iArraySize; i++) {
			if(varSize == 1) {
				if(varType.equals("char")) {
					varValue += (char)(varByte[startIndex + i]);
				}
				else {
					varValue += String.valueOf(varByte[startIndex + i]) + " ";
				}
			}
			else if(varSize == 2) {
				varValue += String.valueOf(BytesUtils.getShort(varByte, startIndex + i * varSize)) + " ";
			}
			else if(varSize == 4) {
				if(varType.equals("int") || varType.equals("unsigned int") || varType.equals("UINT32")) {
					varValue += String.valueOf(BytesUtils.getInt(varByte, startIndex + i * varSize)) + " ";
				}
				else if(varType.equals("float")) {
					varValue += String.valueOf(BytesUtils.getFloat(varByte, startIndex + i * varSize)) + " ";
				}
			}
			else if(varSize == 8) {
				if(varType.equals("double")) {
					varValue += String.valueOf(BytesUtils.getDouble(varByte, startIndex + i * varSize)) + " ";
				}
				else if(varType.contains("long")) {
					varValue += String.valueOf(BytesUtils.getLong(varByte, startIndex + i * varSize)) + " ";
				}
			}
		}
		varValue = varValue.trim();
		return varValue;
	}
	
	
	
	/**
	 * 根据结构体成员得到数组大小
	 * @param varName
	 * @return
	 */
	private int getArraySize(String varName) {
		// The greedy pattern removes everything through the last '[', and the next step removes
		// everything from ']'. So "buf[16]" gives 16 and "m[2][3]" gives 3; a non-numeric size
		// throws NumberFormatException.
		String arraySize = varName.replaceAll("^.*\\[", "");
		arraySize = arraySize.replaceAll("\\].*", "");
		arraySize = arraySize.trim();
		return Integer.parseInt(arraySize);
	}

	
	public static void main(String [] args) {
		
		  // Prints 254 and then 127: the byte is widened to int before the shift, so 127 << 1 does
		  // not wrap.
		  byte aa = 127;
          int bb = aa<<1;
          int cc = bb>>1;
          System.out.printf("%d\n", bb);
          System.out.printf("%d\n", cc);
		
		// The arrows pair node ids from the flow file. The first two constructor strings are left
		// empty, and the control-table path comes from args[1] or is empty.
		List<String> arrowList = new ArrayList<>();
		arrowList.add("211044d0-0523-11ea-811a-1fb5b2a0d4ec|9830f140-0523-11ea-811a-1fb5b2a0d4ec");
		arrowList.add("10327d40-0523-11ea-811a-1fb5b2a0d4ec|211044d0-0523-11ea-811a-1fb5b2a0d4ec");
		arrowList.add("9181eee0-0522-11ea-811a-1fb5b2a0d4ec|99e74940-0522-11ea-811a-1fb5b2a0d4ec");
		String flowFilePath = args.length > 0 ? args[0] : "D:\\demo_git\\gjk\\gjk\\project\\demo_1112\\示例项目\\模型\\流程建模.xml";
	   	MoniRecvDataThread thread = new MoniRecvDataThread("", "", 
	   			arrowList, flowFilePath, args.length > 1 ? args[1] : "");
	   	thread.start();
	}
}

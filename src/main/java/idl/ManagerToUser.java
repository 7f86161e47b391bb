/*
 * Two public int fields, which cmmDataRead copies over by reflection.
 */
package idl;

import java.io.Serializable;

/**
 * 仿真管理软件发给用户的反馈消息（IDL 类型）
 */
public class ManagerToUser implements Serializable {
	public int iControl;
	public int iTimeStamp;
}

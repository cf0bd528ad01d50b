/*
 * Data holder for a message between users. It carries the sender and receiver ids, the text, a
 * read flag, a type code, a PK id and the sender's picture string. Values are stored as given,
 * with no check on codes or ids. The class is Serializable with serialVersionUID 1L.
 */
package com.garrotra.score.pojo;

import java.io.Serializable;

/**
 * 
 * <p>
 * Title 操作信息实体类
 * </p>
 * <p>
 * Description 操作信息实体类
 * </p>
 */
public class OperationMessage implements Serializable {

	/**
	 * @Fields serialVersionUID 序列化
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 消息id
	 */
	private Integer msgId;

	/**
	 * 接收者id
	 */
	private Integer receivedId;

	/**
	 * 发送者id
	 */
	private Integer sendId;

	/**
	 * PK主键
	 */
	private Integer pkId;

	/**
	 * 消息内容
	 */
	private String msgContext;

	/**
	 * 消息是否已读(1已读 0未读)
	 */
	private Integer isRead;

	/**
	 * 消息的类型 1好友 2PK
	 */
	private Integer msgType;

	/**
	 * 创建时间
	 */
	private String createTime;

	/**
	 * 修改时间
	 */
	private String editTime;

	/**
	 * 发送者的头像
	 */
	private String sendUserPic;

	public OperationMessage() {
		super();
	}

	/**
	 * 构造方法
	 * 
	 * @param receivedId
	 * @param sendId
	 * @param pkId
	 * @param msgContext
	 * @param isRead
	 * @param msgType
	 * @param createTime
	 * @param editTime
	 * @param sendUserPic
	 */
	public OperationMessage(Integer receivedId, Integer sendId, Integer pkId,
			String msgContext, Integer isRead, Integer msgType,
			String createTime, String editTime, String sendUserPic) {
		// Fills every field except msgId, which stays null until setMsgId is called.
		super();
		this.receivedId = receivedId;
		this.sendId = sendId;
		this.pkId = pkId;
		this.msgContext = msgContext;
		this.isRead = isRead;
		this.msgType = msgType;
		this.createTime = createTime;
		this.editTime = editTime;
		this.sendUserPic = sendUserPic;
	}

	/** getter、setter **/
	public Integer getMsgId() {
		return msgId;
	}

	public void setMsgId(Integer msgId) {
		this.msgId = msgId;
	}

	public Integer getReceivedId() {
		return receivedId;
	}

	public void setReceivedId(Integer receivedId) {
		this.receivedId = receivedId;
	}

	public Integer getSendId() {
		return sendId;
	}

	public void setSendId(Integer sendId) {
		this.sendId = sendId;
	}

	/**
	 * pkId is just an integer and may be null; no Pk object is kept or checked here.
	 */
	public Integer getPkId() {
		return pkId;
	}

	public void setPkId(Integer pkId) {
		this.pkId = pkId;
	}

	public String getMsgContext() {
		return msgContext;
	}

	public void setMsgContext(String msgContext) {
		this.msgContext = msgContext;
	}

	public Integer getIsRead() {
		return isRead;
	}

	/**
	 * Accepts any Integer; the 1/0 meaning noted on the field is not enforced.
	 */
	public void setIsRead(Integer isRead) {
		this.isRead = isRead;
	}

	public Integer getMsgType() {
		return msgType;
	}

	/**
	 * msgType is stored as given, so readers must handle codes other than those noted on the
	 * field.
	 */
	public void setMsgType(Integer msgType) {
		this.msgType = msgType;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getEditTime() {
		return editTime;
	}

	public void setEditTime(String editTime) {
		this.editTime = editTime;
	}

	/**
	 * sendUserPic is only a string; this class loads no image.
	 */
	public String getSendUserPic() {
		return sendUserPic;
	}

	public void setSendUserPic(String sendUserPic) {
		this.sendUserPic = sendUserPic;
	}
}

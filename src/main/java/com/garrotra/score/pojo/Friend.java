/*
 * Data holder for a follow link between two users: the follower's id, the followed user's id and a
 * remark name. Fields pass through the constructor or setters unchanged, and the class is
 * Serializable with serialVersionUID 1L.
 */
package com.garrotra.score.pojo;

import java.io.Serializable;

/**
 * 
 * <p>
 * Title 好友信息实体类
 * </p>
 * <p>
 * Description 好友信息实体类
 * </p>
 */
public class Friend implements Serializable {

	/**
	 * @Fields serialVersionUID 序列化
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 好友id
	 */
	private Integer friendId;

	/**
	 * 关注人员id
	 */
	private Integer loginUserId;

	/**
	 * 被关注人员id
	 */
	private Integer otherSideId;

	/**
	 * 备注名字
	 */
	private String remarkName;

	/**
	 * 创建时间
	 */
	private String createTime;

	/**
	 * 编辑时间
	 */
	private String editTime;

	public Friend() {
		super();
	}
	
	/**
	 * 构造方法
	 * @param loginUserId
	 * @param otherSideId
	 * @param remarkName
	 * @param createTime
	 * @param editTime
	 */
	public Friend(Integer loginUserId, Integer otherSideId,
			String remarkName, String createTime, String editTime) {
		// Sets everything except friendId, which stays null until setFriendId is called.
		super();
		this.loginUserId = loginUserId;
		this.otherSideId = otherSideId;
		this.remarkName = remarkName;
		this.createTime = createTime;
		this.editTime = editTime;
	}

	/** getter、setter **/
	public Integer getFriendId() {
		return friendId;
	}

	public void setFriendId(Integer friendId) {
		this.friendId = friendId;
	}

	public Integer getLoginUserId() {
		return loginUserId;
	}

	/**
	 * Nothing stops loginUserId and otherSideId from being equal or null.
	 */
	public void setLoginUserId(Integer loginUserId) {
		this.loginUserId = loginUserId;
	}

	public Integer getOtherSideId() {
		return otherSideId;
	}

	public void setOtherSideId(Integer otherSideId) {
		this.otherSideId = otherSideId;
	}

	public String getRemarkName() {
		return remarkName;
	}

	/**
	 * remarkName may be null, and no default takes its place.
	 */
	public void setRemarkName(String remarkName) {
		this.remarkName = remarkName;
	}

	/**
	 * Times are kept as caller-supplied strings, with no parsing.
	 */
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

}

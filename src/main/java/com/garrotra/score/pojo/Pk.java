/*
 * Data holder for one PK between two users: the id of the user who started it, the other user's id
 * and the two timestamps. Values are stored as given, and the class is Serializable with
 * serialVersionUID 1L.
 */
package com.garrotra.score.pojo;

import java.io.Serializable;

/**
 * 
 * <p>
 * Title pk的实体
 * </p>
 * <p>
 * Description pk的实体
 * </p>
 */
public class Pk implements Serializable {

	/**
	 * @Fields serialVersionUID 序列化
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * pkId
	 */
	private Integer pkId;

	/**
	 * 发起PK用户id
	 */
	private Integer loginUserId;

	/**
	 * 被PK用户id
	 */
	private Integer otherSideId;

	/**
	 * 创建时间
	 */
	private String createTime;

	/**
	 * 编辑时间
	 */
	private String editTime;

	public Pk() {
		super();
	}
	
	/**
	 * 构造方法
	 * 
	 * @param loginUserId
	 * @param otherSideId
	 * @param createTime
	 * @param editTime
	 */
	public Pk(Integer loginUserId, Integer otherSideId, String createTime,
			String editTime) {
		// Leaves pkId null; setPkId supplies it later.
		super();
		this.loginUserId = loginUserId;
		this.otherSideId = otherSideId;
		this.createTime = createTime;
		this.editTime = editTime;
	}

	/** getter、setter */
	public Integer getPkId() {
		return pkId;
	}

	public void setPkId(Integer pkId) {
		this.pkId = pkId;
	}

	public Integer getLoginUserId() {
		return loginUserId;
	}

	public void setLoginUserId(Integer loginUserId) {
		this.loginUserId = loginUserId;
	}

	public Integer getOtherSideId() {
		return otherSideId;
	}

	/**
	 * otherSideId may equal loginUserId or be null, and nothing here checks either case.
	 */
	public void setOtherSideId(Integer otherSideId) {
		this.otherSideId = otherSideId;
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

}

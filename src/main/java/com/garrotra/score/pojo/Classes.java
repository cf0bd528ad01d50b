/*
 * Serializable record of one school class: id, name, and creation and edit times kept as strings;
 * getters and setters only.
 */
package com.garrotra.score.pojo;

import java.io.Serializable;

/**
 * 
 * <p>
 * Title 班级实体类
 * </p>
 * <p>
 * Description 班级实体类
 * </p>
 */
public class Classes implements Serializable {

	/**
	 * @Fields serialVersionUID 序列化
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 班级id
	 */
	private Integer cid;

	/**
	 * 班级名称
	 */
	private String cname;

	/**
	 * 创建时间
	 */
	private String createTime;

	/**
	 * 编辑时间
	 */
	private String editTime;

	/** getter、setter **/
	public Integer getCid() {
		// Boxed, so null marks a class not yet given an id; Userinfo.classId holds an id of this
		// kind.
		return cid;
	}

	public void setCid(Integer cid) {
		this.cid = cid;
	}

	public String getCname() {
		return cname;
	}

	public void setCname(String cname) {
		this.cname = cname;
	}

	public String getCreateTime() {
		// Timestamps are strings, stored as given with no parsing or format check.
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

/*
 * Serializable record of one grade level: id, name, and string creation and edit times; getters
 * and setters only.
 */
package com.garrotra.score.pojo;

import java.io.Serializable;

/**
 * 
 * <p>
 * Title 年级实体类
 * </p>
 * <p>
 * Description 年级实体类
 * </p>
 */
public class Grade implements Serializable {

	/**
	 * @Fields serialVersionUID 序列化
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 年级id
	 */
	private Integer gid;

	/**
	 * 年级名称
	 */
	private String gname;

	/**
	 * 创建时间
	 */
	private String createTime;

	/**
	 * 编辑时间
	 */
	private String editTime;

	/** getter、setter **/
	public Integer getGid() {
		// Referenced by the gradeId fields of Userinfo, Score and Wrongset.
		return gid;
	}

	public void setGid(Integer gid) {
		this.gid = gid;
	}

	public String getGname() {
		return gname;
	}

	public void setGname(String gname) {
		this.gname = gname;
	}

	public String getCreateTime() {
		// Timestamps are kept as strings exactly as given; nothing here parses them.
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

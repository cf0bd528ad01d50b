/*
 * Serializable record of one school subject: id, name, and string creation and edit times; getters
 * and setters only.
 */
package com.garrotra.score.pojo;

import java.io.Serializable;

/**
 * 
 * <p>
 * Title 科目实体类
 * </p>
 * <p>
 * Description 科目实体类
 * </p>
 */
public class Subject implements Serializable {

	/**
	 * @Fields serialVersionUID 序列化
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 科目id
	 */
	private Integer sid;

	/**
	 * 科目名称
	 */
	private String sname;

	/**
	 * 创建时间
	 */
	private String createTime;

	/**
	 * 编辑时间
	 */
	private String editTime;

	/** getter、setter **/
	public Integer getSid() {
		// Score.subjectId and Wrongset.subjectId refer to this id.
		return sid;
	}

	public void setSid(Integer sid) {
		this.sid = sid;
	}

	public String getSname() {
		// Not to be confused with School, which uses the same sid and sname names for its own
		// fields.
		return sname;
	}

	public void setSname(String sname) {
		this.sname = sname;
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

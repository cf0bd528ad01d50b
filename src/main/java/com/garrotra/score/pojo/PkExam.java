/*
 * Join record that links a PK, by pkId, to one exam question, by eid, with creation and edit
 * times. All fields are plain Integers or strings stored as given, and the class is Serializable
 * with serialVersionUID 1L.
 */
package com.garrotra.score.pojo;

import java.io.Serializable;

/**
 * 
 * <p>
 * Title PK试题实体类
 * </p>
 * <p>
 * Description PK试题实体类
 * </p>
 */
public class PkExam implements Serializable {

	/**
	 * @Fields serialVersionUID 序列化
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * pk试题id
	 */
	private Integer pkeId;

	/**
	 * pkId(关联)
	 */
	private Integer pkId;

	/**
	 * 试题id(关联)
	 */
	private Integer eid;

	/**
	 * 创建时间
	 */
	private String createTime;

	/**
	 * 编辑时间
	 */
	private String editTime;

	public PkExam() {
		super();
	}
	
	/**
	 * Sets the two link ids and both times; pkeId stays null until setPkeId is called.
	 */
	public PkExam(Integer pkId, Integer eid, String createTime,
			String editTime) {
		super();
		this.pkId = pkId;
		this.eid = eid;
		this.createTime = createTime;
		this.editTime = editTime;
	}

	/** getter、setter **/
	public Integer getPkeId() {
		return pkeId;
	}

	public void setPkeId(Integer pkeId) {
		this.pkeId = pkeId;
	}

	public Integer getPkId() {
		return pkId;
	}

	/**
	 * Nothing checks that pkId or eid refer to existing records.
	 */
	public void setPkId(Integer pkId) {
		this.pkId = pkId;
	}

	public Integer getEid() {
		return eid;
	}

	public void setEid(Integer eid) {
		this.eid = eid;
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

/*
 * Serializable holder for one answer option of a question, with its text, correctness flag and
 * string timestamps; plain getters and setters only.
 */
package com.garrotra.score.pojo;

import java.io.Serializable;

/**
 * 
 * <p>
 * Title 答案实体类
 * </p>
 * <p>
 * Description 答案实体类
 * </p>
 */
public class Answer implements Serializable {

	/**
	 * @Fields serialVersionUID 序列化
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 答案id
	 */
	private Integer aid;

	/**
	 * 所属题目id
	 */
	private Integer eid;

	/**
	 * 答案内容
	 */
	private String aresult;

	/**
	 * 是否正确 1是 0否
	 */
	private Integer isRight;

	/**
	 * 创建时间
	 */
	private String createTime;

	/**
	 * 编辑时间
	 */
	private String editTime;

	/** getter、setter **/
	public Integer getAid() {
		// All fields are boxed types, so null means a value was never set, and each type is one
		// that ReflectionUtil.setJsonObjData fills.
		return aid;
	}

	public void setAid(Integer aid) {
		this.aid = aid;
	}

	public Integer getEid() {
		return eid;
	}

	public void setEid(Integer eid) {
		this.eid = eid;
	}

	public String getAresult() {
		return aresult;
	}

	public void setAresult(String aresult) {
		this.aresult = aresult;
	}

	public Integer getIsRight() {
		// Null until set; unboxing it to compare with 1 would then throw NullPointerException.
		return isRight;
	}

	public void setIsRight(Integer isRight) {
		this.isRight = isRight;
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

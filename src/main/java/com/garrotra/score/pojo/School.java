/*
 * Serializable record of one school: id, the number of its area, name, address, phone and string
 * timestamps; getters and setters only.
 */
package com.garrotra.score.pojo;

import java.io.Serializable;

/**
 * 
 * <p>
 * Title 学校实体类
 * </p>
 * <p>
 * Description 学校实体类
 * </p>
 */
public class School implements Serializable {

	/**
	 * @Fields serialVersionUID 序列化
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 学校id
	 */
	private Integer sid;

	/**
	 * 所属区县编号
	 */
	private Integer sareaId;

	/**
	 * 学校名称
	 */
	private String sname;

	/**
	 * 学校地址
	 */
	private String saddress;

	/**
	 * 学校电话
	 */
	private String stel;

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
		// Userinfo keeps schoolId alongside its own schoolName, which this sname does not update.
		return sid;
	}

	public void setSid(Integer sid) {
		this.sid = sid;
	}

	public Integer getSareaId() {
		// sareaId holds an area number, which Area stores in areaId rather than in id.
		return sareaId;
	}

	public void setSareaId(Integer sareaId) {
		this.sareaId = sareaId;
	}

	public String getSname() {
		return sname;
	}

	public void setSname(String sname) {
		this.sname = sname;
	}

	public String getSaddress() {
		return saddress;
	}

	public void setSaddress(String saddress) {
		this.saddress = saddress;
	}

	public String getStel() {
		// The phone number is a String, so leading zeros and separators are kept as given.
		return stel;
	}

	public void setStel(String stel) {
		this.stel = stel;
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

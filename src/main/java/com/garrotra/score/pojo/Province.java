/*
 * Serializable record of one province: a primary key, a separate province number, a name, and
 * string creation and edit times; getters and setters only.
 */
package com.garrotra.score.pojo;

import java.io.Serializable;

/**
 * 
 * <p>
 * Title 省份实体类
 * </p>
 * <p>
 * Description 省份实体类
 * </p>
 */
public class Province implements Serializable {

	/**
	 * @Fields serialVersionUID 序列化
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 主键id
	 */
	private Integer pid;

	/**
	 * 省份编号
	 */
	private Integer provinceId;

	/**
	 * 省份名称
	 */
	private String pname;

	/**
	 * 创建时间
	 */
	private String createTime;

	/**
	 * 编辑时间
	 */
	private String editTime;

	/** getter、setter **/
	public Integer getPid() {
		// Unlike City and Area, whose key field is named id, the key here is pid.
		return pid;
	}

	public void setPid(Integer pid) {
		this.pid = pid;
	}

	public Integer getProvinceId() {
		// City.fatherId refers to this number rather than to pid, so the two must not be mixed up.
		return provinceId;
	}

	public void setProvinceId(Integer provinceId) {
		this.provinceId = provinceId;
	}

	public String getPname() {
		return pname;
	}

	public void setPname(String pname) {
		this.pname = pname;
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

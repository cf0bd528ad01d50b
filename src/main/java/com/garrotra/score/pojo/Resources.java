/*
 * Serializable record of a media resource attached to a question, with thumbnail and full-size
 * paths, numeric type and MIME codes, and string timestamps; getters and setters only.
 */
package com.garrotra.score.pojo;

import java.io.Serializable;

/**
 * 
 * <p>
 * Title 资源实体类
 * </p>
 * <p>
 * Description 资源实体类
 * </p>
 */
public class Resources implements Serializable {

	/**
	 * @Fields serialVersionUID 序列化
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 资源id
	 */
	private Integer resourceId;

	/**
	 * 所属题目id
	 */
	private Integer fatherId;

	/**
	 * 缩略图路径
	 */
	private String resourceThumbSrc;

	/**
	 * 原图路径
	 */
	private String resourceSrc;

	/**
	 * 资源类型
	 */
	private Integer resourceType;

	/**
	 * MIME类型
	 */
	private Integer mimetype;

	/**
	 * 创建时间
	 */
	private String createTime;

	/**
	 * 编辑时间
	 */
	private String editTime;

	/** getter、setter **/
	public Integer getResourceId() {
		return resourceId;
	}

	public void setResourceId(Integer resourceId) {
		this.resourceId = resourceId;
	}

	public Integer getFatherId() {
		// fatherId points to a question id, the same kind of id Answer.eid and Wrongset.eid carry.
		return fatherId;
	}

	public void setFatherId(Integer fatherId) {
		this.fatherId = fatherId;
	}

	public String getResourceThumbSrc() {
		// Both paths are stored exactly as given; nothing here builds, resolves or checks them.
		return resourceThumbSrc;
	}

	public void setResourceThumbSrc(String resourceThumbSrc) {
		this.resourceThumbSrc = resourceThumbSrc;
	}

	public String getResourceSrc() {
		return resourceSrc;
	}

	public void setResourceSrc(String resourceSrc) {
		this.resourceSrc = resourceSrc;
	}

	public Integer getResourceType() {
		// resourceType and mimetype are integer codes whose meanings are not defined in this
		// class.
		return resourceType;
	}

	public void setResourceType(Integer resourceType) {
		this.resourceType = resourceType;
	}

	public Integer getMimetype() {
		// The MIME type is an Integer code here, not a string such as image/png.
		return mimetype;
	}

	public void setMimetype(Integer mimetype) {
		this.mimetype = mimetype;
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

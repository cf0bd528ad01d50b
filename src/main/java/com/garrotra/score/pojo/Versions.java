/*
 * Serializable record of one released app version: id, version string, installer download URL and
 * release notes; getters and setters only.
 */
package com.garrotra.score.pojo;

import java.io.Serializable;

/**
 * 
 * <p>
 * Title 版本信息实体类
 * </p>
 * <p>
 * Description 版本信息实体类
 * </p>
 */
public class Versions implements Serializable {

	/**
	 * @Fields serialVersionUID 序列化
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 版本id
	 */
	private Integer verId;

	/**
	 * 版本号
	 */
	private String verNo;

	/**
	 * 安装包下载地址
	 */
	private String verUrl;

	/**
	 * 更新说明
	 */
	private String verContent;

	/** getter、setter **/
	public Integer getVerId() {
		return verId;
	}

	public void setVerId(Integer verId) {
		this.verId = verId;
	}

	public String getVerNo() {
		// verNo is a String, so comparing two versions as strings orders 1.10 before 1.9.
		return verNo;
	}

	public void setVerNo(String verNo) {
		this.verNo = verNo;
	}

	public String getVerUrl() {
		// The URL is stored as given; nothing here checks or opens it.
		return verUrl;
	}

	public void setVerUrl(String verUrl) {
		this.verUrl = verUrl;
	}

	public String getVerContent() {
		return verContent;
	}

	public void setVerContent(String verContent) {
		this.verContent = verContent;
	}

}

/*
 * Serializable record of one area: a primary key, its own area number, its name and the number of
 * its parent city; getters and setters only.
 */
package com.garrotra.score.pojo;

import java.io.Serializable;

/**
 * 
 * <p>
 * Title 区县实体类
 * </p>
 * <p>
 * Description 区县实体类
 * </p>
 */
public class Area implements Serializable {

	/**
	 * @Fields serialVersionUID 序列化
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 主键id
	 */
	private Integer id;

	/**
	 * 区县编号
	 */
	private Integer areaId;

	/**
	 * 区县名称
	 */
	private String area;

	/**
	 * 所属城市编号
	 */
	private Integer fatherId;

	/** getter、setter **/
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getAreaId() {
		return areaId;
	}

	public void setAreaId(Integer areaId) {
		this.areaId = areaId;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public Integer getFatherId() {
		// Holds a city number, which City stores in cityId rather than in its id key.
		return fatherId;
	}

	public void setFatherId(Integer fatherId) {
		this.fatherId = fatherId;
	}

}

/*
 * Serializable record of one city with its primary key, city number, name and parent province
 * number; getters and setters only.
 */
package com.garrotra.score.pojo;

import java.io.Serializable;

/**
 * 
 * <p>
 * Title 城市实体类
 * </p>
 * <p>
 * Description 城市实体类
 * </p>
 */
public class City implements Serializable {

	/**
	 * @Fields serialVersionUID 序列化
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 主键id
	 */
	private Integer id;

	/**
	 * 城市编号
	 */
	private Integer cityId;

	/**
	 * 城市名称
	 */
	private String city;

	/**
	 * 所属省份编号
	 */
	private Integer fatherId;

	/** getter、setter **/
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getCityId() {
		// Area.fatherId refers to this number, not to id.
		return cityId;
	}

	public void setCityId(Integer cityId) {
		this.cityId = cityId;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public Integer getFatherId() {
		// Holds a province number, which Province keeps in provinceId, not in its pid key.
		return fatherId;
	}

	public void setFatherId(Integer fatherId) {
		this.fatherId = fatherId;
	}

}

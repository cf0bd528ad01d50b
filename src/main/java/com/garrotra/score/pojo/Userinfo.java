/*
 * Serializable record of a user's account, profile and placement: login name and password, email,
 * nickname, sex, avatar path, points, the ids of province, city, area, school, grade and class,
 * and the school name. GlobalData holds the logged-in instance. Getters and setters only; nothing
 * is validated.
 */
package com.garrotra.score.pojo;

import java.io.Serializable;

/**
 * 
 * <p>
 * Title 用户信息实体类
 * </p>
 * <p>
 * Description 用户信息实体类
 * </p>
 */
public class Userinfo implements Serializable {

	/**
	 * @Fields serialVersionUID 序列化
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 用户id
	 */
	private Integer userId;

	/**
	 * 登录账号
	 */
	private String userLogName;

	/**
	 * 登录密码
	 */
	private String userLogPass;

	/**
	 * 邮箱
	 */
	private String userEmail;

	/**
	 * 昵称
	 */
	private String userNickName;

	/**
	 * 性别 0男 1女
	 */
	private int userSex;

	/**
	 * 头像地址
	 */
	private String userHeadPic;

	/**
	 * 积分
	 */
	private Integer userScore;

	/**
	 * 省份id
	 */
	private Integer provinceId;

	/**
	 * 城市id
	 */
	private Integer cityId;

	/**
	 * 区县id
	 */
	private Integer areaId;

	/**
	 * 学校id
	 */
	private Integer schoolId;

	/**
	 * 学校名称
	 */
	private String schoolName;

	/**
	 * 年级id
	 */
	private Integer gradeId;

	/**
	 * 班级id
	 */
	private Integer classId;

	/** getter、setter **/
	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public String getUserLogName() {
		return userLogName;
	}

	public void setUserLogName(String userLogName) {
		this.userLogName = userLogName;
	}

	public String getUserLogPass() {
		// The password is held as a plain String field and travels with the object whenever it is
		// serialized.
		return userLogPass;
	}

	public void setUserLogPass(String userLogPass) {
		this.userLogPass = userLogPass;
	}

	public String getUserEmail() {
		return userEmail;
	}

	public void setUserEmail(String userEmail) {
		this.userEmail = userEmail;
	}

	public String getUserNickName() {
		return userNickName;
	}

	public void setUserNickName(String userNickName) {
		this.userNickName = userNickName;
	}

	public int getUserSex() {
		// userSex is a primitive int, so it defaults to 0 and can never be null; when
		// ReflectionUtil finds no key for it, it stays 0, the same as an explicit 0.
		return userSex;
	}

	public void setUserSex(int userSex) {
		this.userSex = userSex;
	}

	public String getUserHeadPic() {
		return userHeadPic;
	}

	public void setUserHeadPic(String userHeadPic) {
		this.userHeadPic = userHeadPic;
	}

	public Integer getUserScore() {
		// Boxed, so null means no points were set; unboxing it for arithmetic would then throw.
		return userScore;
	}

	public void setUserScore(Integer userScore) {
		this.userScore = userScore;
	}

	public Integer getProvinceId() {
		// The place ids are independent fields; nothing here checks that the city lies in the
		// province or the school in the area.
		return provinceId;
	}

	public void setProvinceId(Integer provinceId) {
		this.provinceId = provinceId;
	}

	public Integer getCityId() {
		return cityId;
	}

	public void setCityId(Integer cityId) {
		this.cityId = cityId;
	}

	public Integer getAreaId() {
		return areaId;
	}

	public void setAreaId(Integer areaId) {
		this.areaId = areaId;
	}

	public Integer getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(Integer schoolId) {
		this.schoolId = schoolId;
	}

	public String getSchoolName() {
		// schoolName is a separate value; changing schoolId does not update it.
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public Integer getGradeId() {
		return gradeId;
	}

	public void setGradeId(Integer gradeId) {
		this.gradeId = gradeId;
	}

	public Integer getClassId() {
		return classId;
	}

	public void setClassId(Integer classId) {
		this.classId = classId;
	}

}

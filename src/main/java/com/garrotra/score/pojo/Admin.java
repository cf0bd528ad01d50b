/*
 * Plain data holder for an administrator account: fields are set through constructors or setters
 * and read through getters, and no value is checked. It implements Serializable with
 * serialVersionUID 1L, so instances can be passed between components or stored. Keeping that
 * number lets stored data stay readable after compatible field changes. The numeric fields are
 * Integer, so each may be null.
 */
package com.garrotra.score.pojo;

import java.io.Serializable;

/**
 * 
 * <p>
 * Title 管理员类
 * </p>
 * <p>
 * Description 管理员Javabean类
 * </p>
 */
public class Admin implements Serializable {

	/**
	 * @Fields serialVersionUID 序列化
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 管理员ID
	 */
	private Integer adminId;

	/**
	 * 管理员登录名
	 */
	private String adminLogName;

	/**
	 * 管理员登录密码
	 */
	private String adminLogPass;

	/**
	 * 管理员姓名
	 */
	private String adminName;

	/**
	 * 管理员手机号码
	 */
	private String adminMobile;

	/**
	 * 管理员地址
	 */
	private String adminAddress;

	/**
	 * 管理员头像路径
	 */
	private String adminHeadPic;

	/**
	 * 管理员登陆次数
	 */
	private Integer adminLogCount;

	/**
	 * 管理员最后登陆时间
	 */
	private String adminLogLastTime;

	/**
	 * 管理员注册时间
	 */
	private String adminRegTime;

	/**
	 * 管理员标志
	 */
	private Integer adminFlag;

	/**
	 * 创建时间
	 */
	private String createTime;

	/**
	 * 编辑时间
	 */
	private String editTime;

	/**
	 * 预留字段1
	 */
	private String preset1;

	/**
	 * 预留字段2
	 */
	private String preset2;

	/**
	 * Leaves every field null; callers fill them in with setters.
	 */
	public Admin() {
		super();
	}

	/**
	 * 登陆时的构造方法
	 * 
	 * @param adminLogName
	 * @param adminLogPass
	 */
	public Admin(String adminLogName, String adminLogPass) {
		// Login form: only the login name and password are set, and every other field stays null.
		super();
		this.adminLogName = adminLogName;
		this.adminLogPass = adminLogPass;
	}

	/**
	 * Sets every field except adminId, which stays null until setAdminId is called.
	 */
	public Admin(String adminLogName, String adminLogPass, String adminName,
			String adminMobile, String adminAddress, String adminHeadPic,
			Integer adminLogCount, String adminLogLastTime,
			String adminRegTime, Integer adminFlag, String createTime,
			String editTime, String preset1, String preset2) {
		super();
		this.adminLogName = adminLogName;
		this.adminLogPass = adminLogPass;
		this.adminName = adminName;
		this.adminMobile = adminMobile;
		this.adminAddress = adminAddress;
		this.adminHeadPic = adminHeadPic;
		this.adminLogCount = adminLogCount;
		this.adminLogLastTime = adminLogLastTime;
		this.adminRegTime = adminRegTime;
		this.adminFlag = adminFlag;
		this.createTime = createTime;
		this.editTime = editTime;
		this.preset1 = preset1;
		this.preset2 = preset2;
	}

	/* get、set方法 */

	public Integer getAdminId() {
		// Returns null when no id was set, so unboxing the result into an int would throw
		// NullPointerException.
		return adminId;
	}

	public void setAdminId(Integer adminId) {
		this.adminId = adminId;
	}

	public String getAdminLogName() {
		return adminLogName;
	}

	public void setAdminLogName(String adminLogName) {
		this.adminLogName = adminLogName;
	}

	/**
	 * Returns the password exactly as it was set; nothing here hashes or masks it.
	 */
	public String getAdminLogPass() {
		return adminLogPass;
	}

	public void setAdminLogPass(String adminLogPass) {
		this.adminLogPass = adminLogPass;
	}

	public String getAdminName() {
		return adminName;
	}

	public void setAdminName(String adminName) {
		this.adminName = adminName;
	}

	public String getAdminMobile() {
		return adminMobile;
	}

	public void setAdminMobile(String adminMobile) {
		this.adminMobile = adminMobile;
	}

	public String getAdminAddress() {
		return adminAddress;
	}

	public void setAdminAddress(String adminAddress) {
		this.adminAddress = adminAddress;
	}

	public String getAdminHeadPic() {
		return adminHeadPic;
	}

	public void setAdminHeadPic(String adminHeadPic) {
		this.adminHeadPic = adminHeadPic;
	}

	/**
	 * adminLogCount is not incremented here; any counting happens outside this class.
	 */
	public Integer getAdminLogCount() {
		return adminLogCount;
	}

	public void setAdminLogCount(Integer adminLogCount) {
		this.adminLogCount = adminLogCount;
	}

	public String getAdminLogLastTime() {
		return adminLogLastTime;
	}

	public void setAdminLogLastTime(String adminLogLastTime) {
		this.adminLogLastTime = adminLogLastTime;
	}

	public String getAdminRegTime() {
		return adminRegTime;
	}

	public void setAdminRegTime(String adminRegTime) {
		this.adminRegTime = adminRegTime;
	}

	/**
	 * adminFlag is stored as given, and the class puts no limit on its values.
	 */
	public Integer getAdminFlag() {
		return adminFlag;
	}

	public void setAdminFlag(Integer adminFlag) {
		this.adminFlag = adminFlag;
	}

	/**
	 * Times are kept as strings with no parsing, so their format is whatever the caller supplies.
	 */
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

	/**
	 * preset1 and preset2 are plain strings, and this class gives them no meaning.
	 */
	public String getPreset1() {
		return preset1;
	}

	public void setPreset1(String preset1) {
		this.preset1 = preset1;
	}

	public String getPreset2() {
		return preset2;
	}

	public void setPreset2(String preset2) {
		this.preset2 = preset2;
	}

}

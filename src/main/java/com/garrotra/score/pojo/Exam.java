/*
 * Data holder for one exam question, which links to a grade, a subject and an author by integer
 * id. Values come in through the constructor or setters and go out through getters unchanged, and
 * no field is checked. It is Serializable with serialVersionUID 1L.
 */
package com.garrotra.score.pojo;

import java.io.Serializable;

/**
 * 
 * <p>
 * Title 测试实体类
 * </p>
 * <p>
 * Description 测试实体类
 * </p>
 */
public class Exam implements Serializable {

	/**
	 * @Fields serialVersionUID 序列化
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 测试id
	 */
	private Integer eid;

	/**
	 * 年级id(关联)
	 */
	private Integer egradeId;

	/**
	 * 科目id(关联)
	 */
	private Integer esubjectId;

	/**
	 * 测试题式 1选择 2填空 3判断
	 */
	private Integer emodelId;

	/**
	 * 出题人
	 */
	private Integer eauthorId;

	/**
	 * 难度id
	 */
	private Integer difficultId;

	/**
	 * 测试内容
	 */
	private String ename;

	/**
	 * 解决答案
	 */
	private String solveContent;

	/**
	 * 是否常见 1是 0否
	 */
	private Integer isShow;

	/**
	 * 测试来源 0服务器 1用户提交(暂时不记录)
	 */
	private Integer dataSource;

	/**
	 * 创建时间
	 */
	private String createTime;

	/**
	 * 编辑时间
	 */
	private String editTime;

	/**
	 * Leaves all fields null, including eid.
	 */
	public Exam() {
		super();
	}
	
	/**
	 * 构造方法
	 * @param egradeId
	 * @param esubjectId
	 * @param emodelId
	 * @param eauthorId
	 * @param difficultId
	 * @param ename
	 * @param solveContent
	 * @param isShow
	 * @param dataSource
	 * @param createTime
	 * @param editTime
	 */
	public Exam(Integer egradeId, Integer esubjectId, Integer emodelId,
			Integer eauthorId, Integer difficultId, String ename,
			String solveContent, Integer isShow, Integer dataSource,
			String createTime, String editTime) {
		// Sets every field except eid, which stays null until setEid is called.
		super();
		this.egradeId = egradeId;
		this.esubjectId = esubjectId;
		this.emodelId = emodelId;
		this.eauthorId = eauthorId;
		this.difficultId = difficultId;
		this.ename = ename;
		this.solveContent = solveContent;
		this.isShow = isShow;
		this.dataSource = dataSource;
		this.createTime = createTime;
		this.editTime = editTime;
	}

	/** getter、setter **/
	public Integer getEid() {
		return eid;
	}

	public void setEid(Integer eid) {
		this.eid = eid;
	}

	/**
	 * egradeId and esubjectId hold ids only; this class does not load the linked grade or subject.
	 */
	public Integer getEgradeId() {
		return egradeId;
	}

	public void setEgradeId(Integer egradeId) {
		this.egradeId = egradeId;
	}

	public Integer getEsubjectId() {
		return esubjectId;
	}

	public void setEsubjectId(Integer esubjectId) {
		this.esubjectId = esubjectId;
	}

	/**
	 * The setter takes any Integer, including null or values outside the codes listed on the
	 * field, so callers must keep to those codes.
	 */
	public Integer getEmodelId() {
		return emodelId;
	}

	public void setEmodelId(Integer emodelId) {
		this.emodelId = emodelId;
	}

	public Integer getEauthorId() {
		return eauthorId;
	}

	public void setEauthorId(Integer eauthorId) {
		this.eauthorId = eauthorId;
	}

	public Integer getDifficultId() {
		return difficultId;
	}

	public void setDifficultId(Integer difficultId) {
		this.difficultId = difficultId;
	}

	public String getEname() {
		return ename;
	}

	public void setEname(String ename) {
		this.ename = ename;
	}

	/**
	 * solveContent is returned as stored; nothing here checks it against ename.
	 */
	public String getSolveContent() {
		return solveContent;
	}

	public void setSolveContent(String solveContent) {
		this.solveContent = solveContent;
	}

	/**
	 * Returns null when isShow was never set. Comparing the result with an int literal unboxes it
	 * and would then throw NullPointerException.
	 */
	public Integer getIsShow() {
		return isShow;
	}

	public void setIsShow(Integer isShow) {
		this.isShow = isShow;
	}

	/**
	 * As with isShow, dataSource holds the codes noted on the field, but nothing here enforces
	 * them.
	 */
	public Integer getDataSource() {
		return dataSource;
	}

	public void setDataSource(Integer dataSource) {
		this.dataSource = dataSource;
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

/*
 * Serializable record of one score entry: which user, grade and subject, the mark, how it was
 * earned and when; getters and setters only, with no edit time.
 */
package com.garrotra.score.pojo;

import java.io.Serializable;

/**
 * 
 * <p>
 * Title 成绩实体类
 * </p>
 * <p>
 * Description 成绩实体类
 * </p>
 */
public class Score implements Serializable {

	/**
	 * @Fields serialVersionUID 序列化
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 成绩id
	 */
	private Integer scoreId;

	/**
	 * 用户id
	 */
	private Integer userId;

	/**
	 * 年级id
	 */
	private Integer gradeId;

	/**
	 * 科目id
	 */
	private Integer subjectId;

	/**
	 * 分数
	 */
	private Double totalScore;

	/**
	 * 成绩类型 0录入 1测试 2PK
	 */
	private Integer typeId;

	/**
	 * 创建时间
	 */
	private String createTime;

	/** getter、setter **/
	public Integer getScoreId() {
		return scoreId;
	}

	public void setScoreId(Integer scoreId) {
		this.scoreId = scoreId;
	}

	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public Integer getGradeId() {
		return gradeId;
	}

	public void setGradeId(Integer gradeId) {
		this.gradeId = gradeId;
	}

	public Integer getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(Integer subjectId) {
		this.subjectId = subjectId;
	}

	public Double getTotalScore() {
		// A Double, so fractional marks are kept; ReflectionUtil fills it through getDouble.
		return totalScore;
	}

	public void setTotalScore(Double totalScore) {
		this.totalScore = totalScore;
	}

	public Integer getTypeId() {
		// Codes beyond those listed in the field comment are stored as given; nothing here checks
		// the range.
		return typeId;
	}

	public void setTypeId(Integer typeId) {
		this.typeId = typeId;
	}

	public String getCreateTime() {
		// Only a creation time is kept, since there is no editTime field.
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

}

/*
 * Serializable record of one mistake entry in a notebook: its notebook and question ids, title,
 * text, image path, subject and grade ids and creation time; getters and setters only.
 */
package com.garrotra.score.pojo;

import java.io.Serializable;

/**
 * 
 * <p>
 * Title 错题实体类
 * </p>
 * <p>
 * Description 错题实体类
 * </p>
 */
public class Wrongset implements Serializable {

	/**
	 * @Fields serialVersionUID 序列化
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 错题id
	 */
	private Integer wid;

	/**
	 * 所属错题本id
	 */
	private Integer bookId;

	/**
	 * 题目id(自己录入的为0)
	 */
	private Integer eid;

	/**
	 * 错题标题
	 */
	private String wtitle;

	/**
	 * 错题内容
	 */
	private String wcontent;

	/**
	 * 错题图片地址
	 */
	private String wsrc;

	/**
	 * 科目id
	 */
	private Integer subjectId;

	/**
	 * 年级id
	 */
	private Integer gradeId;

	/**
	 * 创建时间
	 */
	private String createTime;

	/** getter、setter **/
	public Integer getWid() {
		return wid;
	}

	public void setWid(Integer wid) {
		this.wid = wid;
	}

	public Integer getBookId() {
		// bookId matches Wrongbook.bookId; this class does not enforce that the notebook exists.
		return bookId;
	}

	public void setBookId(Integer bookId) {
		this.bookId = bookId;
	}

	public Integer getEid() {
		// eid refers to the question id that Answer.eid and Resources.fatherId also use.
		return eid;
	}

	public void setEid(Integer eid) {
		this.eid = eid;
	}

	public String getWtitle() {
		return wtitle;
	}

	public void setWtitle(String wtitle) {
		this.wtitle = wtitle;
	}

	public String getWcontent() {
		return wcontent;
	}

	public void setWcontent(String wcontent) {
		this.wcontent = wcontent;
	}

	public String getWsrc() {
		// The image path is stored as given; nothing here resolves or loads it.
		return wsrc;
	}

	public void setWsrc(String wsrc) {
		this.wsrc = wsrc;
	}

	public Integer getSubjectId() {
		// subjectId and gradeId refer to Subject.sid and Grade.gid.
		return subjectId;
	}

	public void setSubjectId(Integer subjectId) {
		this.subjectId = subjectId;
	}

	public Integer getGradeId() {
		return gradeId;
	}

	public void setGradeId(Integer gradeId) {
		this.gradeId = gradeId;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

}

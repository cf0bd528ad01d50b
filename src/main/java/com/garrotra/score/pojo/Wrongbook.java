/*
 * Serializable record of one mistake notebook: id, title, cover image path, a count of its
 * mistakes and creation time; getters and setters only.
 */
package com.garrotra.score.pojo;

import java.io.Serializable;

/**
 * 
 * <p>
 * Title 错题本实体类
 * </p>
 * <p>
 * Description 错题本实体类
 * </p>
 */
public class Wrongbook implements Serializable {

	/**
	 * @Fields serialVersionUID 序列化
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 错题本id
	 */
	private Integer bookId;

	/**
	 * 错题本名称
	 */
	private String bookTitle;

	/**
	 * 错题本图片地址
	 */
	private String bookSrc;

	/**
	 * 错题数量
	 */
	private Integer hasSet;

	/**
	 * 创建时间
	 */
	private String createTime;

	/** getter、setter **/
	public Integer getBookId() {
		// Wrongset.bookId refers to this id.
		return bookId;
	}

	public void setBookId(Integer bookId) {
		this.bookId = bookId;
	}

	public String getBookTitle() {
		return bookTitle;
	}

	public void setBookTitle(String bookTitle) {
		this.bookTitle = bookTitle;
	}

	public String getBookSrc() {
		return bookSrc;
	}

	public void setBookSrc(String bookSrc) {
		this.bookSrc = bookSrc;
	}

	public Integer getHasSet() {
		// hasSet is a plain stored number; nothing here counts the Wrongset entries whose bookId
		// matches.
		return hasSet;
	}

	public void setHasSet(Integer hasSet) {
		this.hasSet = hasSet;
	}

	public String getCreateTime() {
		// No edit time is kept, only the creation time as a string.
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

}

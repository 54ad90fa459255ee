package com.pelvirex.bean;

import java.io.Serializable;

/**
 * 新闻评论，Gson 按字段名填充
 */
public class Comments implements Serializable {
	private int id;
	/**
	 * 内容（HTML）
	 */
	private String content;
	/**
	 * 时间（毫秒）
	 */
	private String created;
	private News news;
	private User user;
	private int zanCount;
	private int nozanCount;
	/**
	 * 当前用户是否已点赞
	 */
	private boolean zaned;

	public Comments() {
	}

	public Comments(int id, String content, String created, News news,
			User user, int zanCount, int nozanCount, boolean zaned) {
		this.id = id;
		this.content = content;
		this.created = created;
		this.news = news;
		this.user = user;
		this.zanCount = zanCount;
		this.nozanCount = nozanCount;
		this.zaned = zaned;
	}

	public int getId() {
		return id;
	}

	public String getContent() {
		return content;
	}

	public String getCreated() {
		return created;
	}

	public News getNews() {
		return news;
	}

	public User getUser() {
		return user;
	}

	public int getZanCount() {
		return zanCount;
	}

	public void setZanCount(int zanCount) {
		this.zanCount = zanCount;
	}

	public int getNozanCount() {
		return nozanCount;
	}

	public boolean getZaned() {
		return zaned;
	}

	public void setZaned(boolean zaned) {
		this.zaned = zaned;
	}
}

/*
 * Holds one news item as a Serializable bean with a getter and setter per field. NewsFragment
 * fills a list of these with Gson from the "result" array of a server reply, matching JSON keys to
 * the field names. It then passes a tapped item to the detail screen through a Bundle as a
 * Serializable extra. Fields absent from the JSON keep their Java defaults: 0, false or null.
 */
package com.pelvirex.bean;

import java.io.Serializable;

/**
 * 新闻
 * 
 */
public class News implements Serializable {

	/**
	 * id
	 */
	private int id;
	/**
	 * 时间
	 */
	private String created;
	/**
	 * 新闻标题
	 */
	private String name;
	/**
	 * 转发次数
	 */
	private int forwardCount;
	/**
	 * 收藏次数
	 */
	private int storeCount;
	/**
	 * 内容
	 */
	private String content;
	/**
	 * 是否设为推荐
	 */
	private boolean pushedNews;
	/**
	 * 是否加精
	 */
	private boolean recommendedNews;
	/**
	 * 推荐当前在中心显示
	 */
	private boolean recommended;
	/**
	 * 新闻图片
	 */
	private String cover;
	/**
	 * 新闻作者
	 */
	private String author;
	/**
	 * 新闻读取数
	 */
	private int readCount;

	/**
	 * Because this field is not transient, serializing a News succeeds only if it is null or holds
	 * a Serializable object.
	 */
	private NewsCategory newsCategory;
	
	/**
	 * These four flags are set only by Gson or the setters below; nothing in this class derives
	 * one from another or from the commented flags above.
	 */
	private boolean topedNews;
	private boolean toped;
	private boolean passed;
	private boolean pushed;
	
	/**
	 * Boolean fields use is-prefixed getters, every other field a get-prefixed one, and each
	 * setter stores its argument unchanged.
	 */
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getAuthor() {
		return author;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getCover() {
		return cover;
	}
	public void setCover(String cover) {
		this.cover = cover;
	}
	public String getCreated() {
		return created;
	}
	public void setCreated(String created) {
		this.created = created;
	}
	public int getForwardCount() {
		return forwardCount;
	}
	public void setForwardCount(int forwardCount) {
		this.forwardCount = forwardCount;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public NewsCategory getNewsCategory() {
		return newsCategory;
	}
	public void setNewsCategory(NewsCategory newsCategory) {
		this.newsCategory = newsCategory;
	}
	public boolean isPassed() {
		return passed;
	}
	public void setPassed(boolean passed) {
		this.passed = passed;
	}
	public boolean isPushed() {
		return pushed;
	}
	public void setPushed(boolean pushed) {
		this.pushed = pushed;
	}
	public boolean isPushedNews() {
		return pushedNews;
	}
	public void setPushedNews(boolean pushedNews) {
		this.pushedNews = pushedNews;
	}
	public int getReadCount() {
		return readCount;
	}
	public void setReadCount(int readCount) {
		this.readCount = readCount;
	}
	public boolean isRecommended() {
		return recommended;
	}
	public void setRecommended(boolean recommended) {
		this.recommended = recommended;
	}
	public boolean isRecommendedNews() {
		return recommendedNews;
	}
	public void setRecommendedNews(boolean recommendedNews) {
		this.recommendedNews = recommendedNews;
	}
	public int getStoreCount() {
		return storeCount;
	}
	public void setStoreCount(int storeCount) {
		this.storeCount = storeCount;
	}
	public boolean isToped() {
		return toped;
	}
	public void setToped(boolean toped) {
		this.toped = toped;
	}
	public boolean isTopedNews() {
		return topedNews;
	}
	public void setTopedNews(boolean topedNews) {
		this.topedNews = topedNews;
	}
}

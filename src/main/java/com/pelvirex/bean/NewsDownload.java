package com.pelvirex.bean;

import java.io.Serializable;

/**
 * 下载的新闻（download 表的一行）；id 是行的 _ID
 */
public class NewsDownload implements Serializable {
	private int id;
	private String userid;
	private int newsid;
	private String title;
	/**
	 * 封面的本地路径
	 */
	private String cover;
	private String time;
	private String source;
	private String content;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setNewsid(int newsid) {
		this.newsid = newsid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}

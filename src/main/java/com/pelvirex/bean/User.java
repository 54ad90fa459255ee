package com.pelvirex.bean;

import java.io.Serializable;

/**
 * 用户，Gson 按字段名填充；travels as the Serializable extra "user"
 */
public class User implements Serializable {
	private String id;
	private String name;
	/**
	 * 头像在服务器上的文件名
	 */
	private String icon;
	/**
	 * 入学时间（毫秒）
	 */
	private long joinTime;
	private String eduBackgroud;
	private String major;
	private College college;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public long getJoinTime() {
		return joinTime;
	}

	public void setJoinTime(long joinTime) {
		this.joinTime = joinTime;
	}

	public String getEduBackgroud() {
		return eduBackgroud;
	}

	public void setEduBackgroud(String eduBackgroud) {
		this.eduBackgroud = eduBackgroud;
	}

	public String getMajor() {
		return major;
	}

	public void setMajor(String major) {
		this.major = major;
	}

	public College getCollege() {
		return college;
	}

	public void setCollege(College college) {
		this.college = college;
	}
}

package com.pelvirex.bean;

import java.io.Serializable;

/**
 * 新闻分类，Gson 按字段名 id、name 填充
 */
public class NewsCategory implements Serializable {
	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}

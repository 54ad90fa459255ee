package com.pelvirex.bean;

import java.io.Serializable;

/**
 * 地址（学校所在省份）
 */
public class Address implements Serializable {
	private String provinceName;

	public String getProvinceName() {
		return provinceName;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}
}

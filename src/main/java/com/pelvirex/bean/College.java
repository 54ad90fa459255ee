package com.pelvirex.bean;

import java.io.Serializable;

/**
 * 学校
 */
public class College implements Serializable {
	private int id;
	private String name;
	private Address address;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Address getAddress() {
		return address;
	}

	public void setAddress(Address address) {
		this.address = address;
	}
}

/*
 * Holds two int counts, like and zan, each starting at zero, with plain accessors.
 */
package com.pelvirex.bean;

public class StatisticMap {
	private int like;
	private int zan;

	public int getLike() {
		return like;
	}

	public void setLike(int like) {
		this.like = like;
	}

	public int getZan() {
		return zan;
	}

	public void setZan(int zan) {
		this.zan = zan;
	}

}

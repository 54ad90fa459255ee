/*
 * Keeps one process-wide list of registered activities, so that all of them, or all but the first
 * one registered, can be finished at once. The list is created together with the singleton in
 * getInstance.
 */
package com.pelvirex.utils;

import android.annotation.SuppressLint;
import android.app.Activity;

import java.util.LinkedList;

public class CloseMe {
	/**
	 * 关闭Activity的辅助类
	 */
	private static LinkedList<Activity> activities;
	private static CloseMe instance = null;

	/**
	 * 初始化辅助类
	 */
	private CloseMe() {
	}

	/**
	 * 初始化辅助类
	 */
	public static CloseMe getInstance() {
		if (instance == null) {
			instance = new CloseMe();
			activities = new LinkedList<Activity>();
		}
		return instance;
	}

	/**
	 * 添加需要的退出的Activity
	 */
	public void Add(Activity activity) {
		activities.add(activity);
	}

	/**
	 * 删除退出的Activity
	 */
	public void Remove(int i) {
		// Looks up the activity at index i and removes its first occurrence; an index out of range
		// throws.
		activities.remove(activities.get(i));
	}

	/**
	 * 删除退出的Activity
	 */
	public void Remove(Activity activity) {
		activities.remove(activity);
	}

	/**
	 * 退出所有Activity
	 */
	public void Close() {
		while (activities.size() != 0) {
			Activity activity = activities.poll();
			if(!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/**
	 * 退出除第一个添加的之外的所有Activity
	 */
	@SuppressLint("NewApi")
	public void CloseButOne() {
		// pop throws NoSuchElementException on an empty list; when the loop ends, the list holds
		// only the first activity again.
		Activity first = activities.pop();
		while (activities.size() != 0) {
			Activity activity = activities.poll();
			if(!activity.isFinishing()) {
				activity.finish();
			}
		}
		activities.add(first);
	}
}

package com.pelvirex.bean;

import java.io.Serializable;

/**
 * 新闻详细（只作为列表字段的类型）
 */
public class NewsDetail implements Serializable {
}

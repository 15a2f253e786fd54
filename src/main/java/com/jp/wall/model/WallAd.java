/*
 * Mutable pair of public ad data, created non-null, and its click link.
 */
package com.jp.wall.model;

import com.jp.wall.DIYAdDataItem;

/**
 * 一条广告：对外的数据和点击后打开的链接
 */
public class WallAd {
	public DIYAdDataItem info = new DIYAdDataItem();

	public String clickEffect;
}

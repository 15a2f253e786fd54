package com.jp.wall;

import android.graphics.Bitmap;

/**
 * DIY广告单元的数据结构，用于向外部获取数据.
 */
public class DIYAdDataItem {
	/** 广告ID **/
	public String adId;
	/** 广告标题 **/
	public String adTitle;
	/** 广告文字 **/
	public String adText;
	/** 广告描述 **/
	public String adDescription;
	/** 广告提供者 **/
	public String adProvider;

	/** 广告支持的操作 **/
	public String adAction;
	
	public String[] adCheckinDescription; //签到信息

	/** 广告需要执行的程序名称 **/
	public String adPackage;
	
	/** 广告需要执行的程序版本 **/
	public String adAppVersion;
	
	/** 广告需要执行的程序大小 **/
	public String adAppSize;

	/** 广告完成后的积分 **/
	public int adPoints;

	/** 广告Icon **/
	public Bitmap adIcon;
	
	/** 广告图片集 **/
	public String[] adImageUrls;

}

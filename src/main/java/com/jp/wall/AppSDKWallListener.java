package com.jp.wall;

public interface AppSDKWallListener {

	/**
	 * 查询积分成功
	 * @param unitName 积分名称
	 * @param balance 当前积分
	 */
	public void onSDKCheckPoints(String unitName, int balance);

	/**
	 * 查询积分失败
	 * @param unitName  积分名称
	 */
	public void onSDKCheckPointsFailed(String unitName);

	/**
	 * 消费积分成功
	 * @param unitName 积分
	 * @param pointsAmount 消费数量
	 */
	public void onSDKConsumePoints(String unitName, int pointsAmount);

	/**
	 * 消费积分失败
	 * @param unitName 积分名称
	 */
	public void onSDKConsumePointsFailed(String unitName);

		
	/**
	 * 广告墙加载显示
	 */
	public void onSDKLoadingShow();
	
	/**
	 * 广告墙被激活并显示
	 */
	public void onSDKLoadedShow();
	
	/**
	 * 广告墙正准备关闭
	 */
	public void onSDKExitingShow();
	
	/**
	 * 广告墙已经被关闭
	 */
	public void onSDKExitedShow();
}

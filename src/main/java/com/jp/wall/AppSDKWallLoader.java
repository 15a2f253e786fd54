/*
 * Process-wide entry point of the wall SDK. The first getInstance call stores the application
 * context in AppContext, and every later method reads it from there to build background tasks.
 * init records the credentials and listener, then starts the startup task and AppSDKWallService,
 * but only when the network is available. The remaining methods each start one task or, for
 * clickDIYAd, launch an ad from WallAdRegistry.
 */
package com.jp.wall;

import android.content.Context;
import android.content.Intent;

import com.jp.wall.model.InstallStats;
import com.jp.wall.model.WallAd;
import com.jp.wall.model.WallAdRegistry;
import com.jp.wall.core.AppContext;
import com.jp.wall.core.WallSettings;
import com.jp.wall.data.ClientSettings;
import com.jp.wall.launch.IntentLauncher;
import com.jp.wall.http.NetworkUtils;
import com.jp.wall.util.AppUtils;
import com.jp.wall.download2.DownloadNotifier;
import com.jp.wall.task2.CheckPointsTask;
import com.jp.wall.task2.ConsumePointsTask;
import com.jp.wall.task2.DiyAdTask;
import com.jp.wall.task2.OpenWallTask;
import com.jp.wall.task2.StartupTask;

public class AppSDKWallLoader {
	private static AppSDKWallLoader instance = null;
	
	private AppSDKWallLoader() {
		
	}
	
	private AppSDKWallLoader(Context context){
		WallSettings.setSdkVersion("android_wall_v2.1.8");
		AppContext.getInstance().setContext(context);
	}
	
	/**
	 * SDK单例
	 * 
	 * @param context
	 * @return
	 */
	public static final synchronized AppSDKWallLoader getInstance(Context context) {
		// Only the first call's context is used, and later calls ignore their argument. Keeping
		// the application context means the singleton holds no activity.
		if (instance == null) {
			instance = new AppSDKWallLoader(context.getApplicationContext());
		}
		return instance;
	}
	
	/**
	 * 加载服务，并注册listener
	 * 
	 * @param productId
	 * @param appSecret
	 * @param userAccount
	 * @param listener
	 */
	public void init(String productId, String appSecret, String userAccount,
			AppSDKWallListener listener) {
		// With no network nothing is stored or started, and that includes the listener.
		if(NetworkUtils.isNetworkAvailable())
		{
			ClientSettings settings = new ClientSettings();
			settings.setProductId(productId);
			settings.setAppSecret(appSecret);
			settings.setUserId(userAccount);
			
			InstallStats.getInstance().setListener(listener);
			
			//启动推广
			StartupTask startTask = new StartupTask(AppContext.getInstance()
					.getContext());
			startTask.start();
		
			// 启动服务
			Context ctx = AppContext.getInstance().getContext();
			ctx.startService(new Intent(ctx, AppSDKWallService.class));
		}
	}

	/**
	 * 返回服务的SDK版本号
	 * 
	 * @return
	 */
	public String SDKVersion() {
		return WallSettings.getSdkVersion();
	}

	/**
	 * 获取积分的单元名称
	 * 
	 * @return
	 */
	public String getUnitName() {
		// Reads the credit title through a fresh ClientSettings object rather than one kept here.
		return new ClientSettings().getCreditTitle();
	}

	/**
	 * 检查积分
	 */
	public void checkPoints(){
		CheckPointsTask checkTask = new CheckPointsTask(AppContext.getInstance()
				.getContext());
		checkTask.start();
	}

	/**
	 * 消费积分
	 * 
	 * @param amount 要消费的积分数额
	 */
	public void consumePoints(int amount){
		ConsumePointsTask consumePointTask = new ConsumePointsTask(AppContext.getInstance()
				.getContext(),amount);
		consumePointTask.start();
	}

	/**
	 * 显示广告墙
	 */
	public void show() {
		OpenWallTask openTask = new OpenWallTask(AppContext.getInstance()
				.getContext());
		openTask.start();

	}

	/**
	 * 点击一个DIY广告
	 * 
	 * @param adId DIY广告的ID
	 * @return
	 */
	public boolean clickDIYAd(String adId) {
		WallAd ad = WallAdRegistry.getInstance().findAd(adId);

		// An id that is not in WallAdRegistry returns false without launching anything.
		if (ad == null)
			return false;

		// A null activity is passed here, unlike the WebView paths, which pass the current
		// activity. Start type 1 opens the wall without listener callbacks.
		IntentLauncher launcher = new IntentLauncher(ad.clickEffect, null);
		launcher.setTargetClass(AppUtils.loadClass(AppSDKWallActivity.class.getName()));
		launcher.putExtra(AppSDKWallActivity.START_TYPE_KEY,
				1);
		launcher.setNotifier(new DownloadNotifier());
		return launcher.launch();
	}

	/**
	 * 请求DIY广告，每次请求40条
	 * 
	 * @param listener 广告加载完成监听器
	 */
	public void requestDIYAdData(AppSDKDIYAdListener listener) {
		// Forty items is the fixed request size. Results arrive on the listener, not as a return
		// value.
		DiyAdTask diyTask = new DiyAdTask(AppContext.getInstance()
				.getContext(), 40,  listener);
		diyTask.start();
	}
}

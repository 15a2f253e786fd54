/*
 * Runs the one-time startup sequence that wall tasks wait for. start refuses if a startup is
 * already registered or finished; otherwise it makes itself the WallTask queue head. doRequest
 * activates the device once, sends product info and, if settings allow, the installed app list.
 * onFinished marks startup finished and clears the head.
 */
package com.jp.wall.task2;

import android.content.Context;

import com.jp.wall.data.ClientSettings;
import com.jp.wall.request.ApiResult;
import com.jp.wall.request.BaseTask;
import com.jp.wall.request.DeviceInfoRequest;
import com.jp.wall.request.InstalledListRequest;
import com.jp.wall.request.ProductInfoRequest;

/**
 * 第一个启动的异步线程
 */
public class StartupTask extends BaseTask {

	public StartupTask(Context context) {
		super(context);
	}
	
	@Override
	protected ApiResult doRequest() {
		ApiResult result = super.doRequest();
		if(result.isSuccess()) {
			ClientSettings settings = new ClientSettings();
			
		    // Activation is recorded in ClientSettings so later startups skip it. A null or failed
		    // activation ends the sequence here, before product info is sent.
		    if (!settings.getActived()) {
		    	// activate the device once
			    result = new DeviceInfoRequest().send();
			    if(result != null) {
				    if(result.isSuccess()) {
				    	settings.setActived(true);
				    }else {
					    return result;
				    }
			    }else {
			    	return result;
			    }
		    }
		    
		    result = new ProductInfoRequest().send();
		    // report the installed list only when the settings ask for it
		    if(result == null || !result.isFailure()) {
		    	if(settings.getReportDeviceApp() == 1) {
		    	    result = new InstalledListRequest().send();
		    	}
		    }
	    }
			
		return result;
	}

	@Override
	protected void onFinished(ApiResult result) {
		// Finished is set before the head is cleared. Otherwise, a task calling enqueueIfReady in
		// between would see neither and be dropped.
		WallTask.setFinished(true);
		WallTask.setQueueHead(null);
		
		super.onFinished(result);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public boolean start() {
		if((WallTask.getQueueHead() != null) || WallTask.isFinished()) {
			return false;
		}
		
		WallTask.setQueueHead(this);
		return super.start();
	}

}

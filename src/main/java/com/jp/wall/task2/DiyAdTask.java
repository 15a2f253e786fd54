package com.jp.wall.task2;

import android.content.Context;

import com.jp.wall.AppSDKDIYAdListener;
import com.jp.wall.request.ApiResult;
import com.jp.wall.model.WallAd;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询自定义广告
 */
public class DiyAdTask extends WallTask {

	private int adCount = 0;
	private AppSDKDIYAdListener listener2 = null;
	
	public DiyAdTask(Context context, int adcount, AppSDKDIYAdListener listener) {
		super(context);
		
		this.adCount = adcount;
		this.listener2 = listener;
	}
	
	@Override
	protected ApiResult doRequest() {
		ApiResult result = super.doRequest();
		if(result.isSuccess()) {
			MiniAdRequest request = new MiniAdRequest(adCount);
			result = request.send();
	    }
		return result;
	}

	@Override
	protected void onFinished(ApiResult result) {
		super.onFinished(result);
		
		if(listener2 != null) {
			if(result.isSuccess()) {
				ArrayList temp = new ArrayList();
				
				@SuppressWarnings("unchecked")
				List<WallAd> list = (List<WallAd>)result.data;
				for(WallAd ad : list) {
					temp.add(ad.info);
				}
				listener2.onSDKReqDIYAdData(temp);
			}else {
				listener2.onSDKReqDIYAdDataFailed(result.desc);
			}
		}
	}

}

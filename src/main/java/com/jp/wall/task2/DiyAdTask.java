/*
 * Fetches up to adCount custom ads for the caller's own UI. After the base request succeeds it
 * sends a MiniAdRequest, and onFinished unwraps each WallAd into its info object. It then hands
 * that list, or the failure description, to the listener given at construction.
 */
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
	private AppSDKDIYAdListener diyAdListener = null;
	
	public DiyAdTask(Context context, int adCount, AppSDKDIYAdListener listener) {
		super(context);
		
		this.adCount = adCount;
		this.diyAdListener = listener;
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
		
		if(diyAdListener != null) {
			if(result.isSuccess()) {
				// The listener receives only the info objects, so fields kept on the WallAd
				// wrapper such as clickEffect are not passed on.
				ArrayList adItems = new ArrayList();
				
				@SuppressWarnings("unchecked")
				List<WallAd> list = (List<WallAd>)result.data;
				for(WallAd ad : list) {
					adItems.add(ad.info);
				}
				diyAdListener.onSDKReqDIYAdData(adItems);
			}else {
				diyAdListener.onSDKReqDIYAdDataFailed(result.desc);
			}
		}
	}

}

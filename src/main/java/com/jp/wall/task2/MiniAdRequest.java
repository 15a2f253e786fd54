/*
 * Requests a batch of ads from the data-source endpoint and turns the reply into WallAd objects.
 * buildParams signs with the session and adds the wanted count as "adcount". send returns code -5
 * without a request when the parameters are empty. parseBody reads the "miniAd" array, and
 * parseAds clears the shared WallAdRegistry, registers each parsed ad and returns the registry's
 * list, so the registry holds only the latest batch.
 */
package com.jp.wall.task2;

import android.graphics.Bitmap;

import com.jp.wall.core.FileLogger;
import com.jp.wall.http.AdUrls;
import com.jp.wall.core.image.ImageCache;
import com.jp.wall.request.ApiRequest;
import com.jp.wall.request.ApiResult;
import com.jp.wall.sign.SignUtil;
import com.jp.wall.model.WallAd;
import com.jp.wall.model.WallAdRegistry;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 查询迷你广告
 */
public class MiniAdRequest extends ApiRequest {
	private static final String logTag = "------>";
	/**
	 * The default of 20 is always replaced by the constructor argument.
	 */
	private int adCount = 20;
	
	public MiniAdRequest(int adCount) {
		this.adCount = adCount;
	}

	private static final String miniAdRootKey = "miniAd";
	private static final String resultJsonKey = "";
	private static final String resultJsonName = "name";
	private static final String resultJsonTitle = "title";
	private static final String resultJsonIconUrl = "iconUrl";
	private static final String resultJsonSubTitle = "subtitle";
	private static final String resultJsonPackageName = "mcpaPackageName";


	/**
	 * Entries that are not JSON objects are logged and skipped, so the returned list can be
	 * shorter than the array. A null or empty array still clears the registry and yields its
	 * emptied list.
	 */
	private List parseAds(JSONArray jsonAdArray) {
		// 触发 clean， 清理启动这次请求时之前的广告数据
		WallAdRegistry.getInstance().clear();

		if (jsonAdArray != null && jsonAdArray.length() > 0) {
			for (int i = 0; i < jsonAdArray.length(); i++) {
				JSONObject json = jsonAdArray.optJSONObject(i);
				WallAd ad = parseAd(json);
				if(ad != null) {
					WallAdRegistry.getInstance().addAd(ad);
				}else {
					FileLogger.logInfo("", "[WTS_stack_wall_requestad] parseJSONArrayToAdList() one ad failed!");
				}
			}
		}
		return WallAdRegistry.getInstance().getAds();
	}

	/**
	 * Returns null only for a null json; otherwise every field is optional. Fields are filled in
	 * separate try blocks, so an exception skips only the rest of its own block.
	 */
	private WallAd parseAd(JSONObject json) {
		WallAd ad = null;
		if(json != null) {
			ad = new WallAd();
			
			String id = null;
			if(json.has(resultJsonKey)) {
				id = json.optString(resultJsonKey);
				ad.info.adId = id;
			}
				
			String title = null;
			// When both are present, "name" takes precedence over "title" for the ad title.
			if(json.has(resultJsonName)) {
				title = json.optString(resultJsonName);
				ad.info.adTitle = title;
			}else if(json.has(resultJsonTitle)) {
				title = json.optString(resultJsonTitle);
				ad.info.adTitle = title;
			}
				
			String description = null;
			try {
				description = json.optString(resultJsonSubTitle);
				ad.info.adText = description;
			} catch (Exception e) {

			}
			
			try {
				//mcpaPackageName
				String pkgname = json.optString(resultJsonPackageName);
				ad.info.adPackage = pkgname;
			}catch(Exception e) {
				
			}
			
			String iconUrl = null;
			try {
				iconUrl = json.optString(resultJsonIconUrl);
				// The image cache is consulted only when a non-empty icon URL is present.
				if (iconUrl != null && !iconUrl.isEmpty()) {
			    	ImageCache imageCache = ImageCache.getInstance();
				    Bitmap icon = imageCache.getBitmap(iconUrl);
				    ad.info.adIcon = icon;
				}
			} catch (Exception e) {

			}
				
			try {
				// optInt yields 0 when "score" is absent, while the string fields below default to
				// null.
				int points = json.optInt("score") ;
				ad.info.adPoints = points;
				
				String fullDescription = json.optString("description", null);
				ad.info.adDescription = fullDescription;
				
				String appVersion = json.optString("appVersion", null);
				ad.info.adAppVersion = appVersion;

				String appSize = json.optString("appSize", null);
				ad.info.adAppSize = appSize;

				String appProvider = json.optString("appProvider", null);
				ad.info.adProvider = appProvider;
				
				JSONArray appImageUrls = json.optJSONArray("appImageUrls");
				// An absent or empty image list leaves adImageUrls unset rather than creating an
				// empty array.
				if (appImageUrls != null && appImageUrls.length() > 0) {
					ad.info.adImageUrls = new String[appImageUrls.length()];
					for (int i = 0; i < appImageUrls.length(); i++) {
						String url = appImageUrls.getString(i);
						ad.info.adImageUrls[i] = url;
					}
				}
				
				String action = json.optString("appAction", null);
				ad.info.adAction = action;
			} catch (Exception e) {
				
			}
			
			try {
				// getString throws when clickEffect is missing, and the catch then leaves
				// clickEffect unset.
				String clickEffect = json.getString("clickEffect");
				ad.clickEffect = clickEffect;
				
			} catch (Exception e) {
				
			}
		}

		return ad;
	}

	public ApiResult send() {
    	ApiResult result = null;

		String url = getRequestUrl();
        ArrayList<NameValuePair> params = buildParams();
        if(params == null || params.size() == 0) {
        	result = new ApiResult();
        	result.code = -5;
        	return result;
        }
        
        JSONObject response  = httpClient.postForm(url, params);
        result = process(response);
        
        return result;
    }
	
	@Override
	protected void parseBody(JSONObject resultJson, ApiResult result) {
		// Checks !isFailure rather than isSuccess, so any result not marked as a failure is parsed
		// and replaces the registry contents.
		if(result != null && !result.isFailure()) {
			JSONArray resultJsonAdArray = resultJson.optJSONArray(miniAdRootKey);
		    List ads = this.parseAds(resultJsonAdArray);
		    result.data = ads;
		}
	}

	public String getRequestUrl() {
    	return AdUrls.getDataSourceUrl();
    }
	
	protected ArrayList<NameValuePair> buildParams() {
		String mySign = SignUtil.signSession();
		ArrayList<NameValuePair> params = AdUrls.buildAdParams(mySign);
		
		// For example, new MiniAdRequest(5) sends adcount=5.
		BasicNameValuePair param = new BasicNameValuePair("adcount", String.valueOf(adCount));
        params.add(param);
        
        return params;
	}
	
}

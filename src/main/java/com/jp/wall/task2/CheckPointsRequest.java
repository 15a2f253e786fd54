/*
 * Queries the current points balance from the server. send builds the signed base parameters and,
 * if they come back empty, returns a result with code -5 without a network call. Otherwise it
 * posts the form and passes the JSON reply to the inherited process, and parseBody copies the
 * "score" field into result.data as an Integer.
 */
package com.jp.wall.task2;

import com.jp.wall.http.AdUrls;
import com.jp.wall.request.ApiRequest;
import com.jp.wall.request.ApiResult;
import com.jp.wall.sign.SignUtil;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * 查询积分
 */
public class CheckPointsRequest extends ApiRequest {

	private static final String logTag = "------>";
	
	public CheckPointsRequest() {
		super();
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
	protected void parseBody(JSONObject response, ApiResult result) {
		// A reply without "score" leaves result.data untouched, and a non-numeric score is stored
		// as -1.
		if(response != null && response.has("score")) {
			int score = response.optInt("score", -1);
			result.data = new Integer(score);
		}

	}
	
	public String getRequestUrl() {
    	return AdUrls.getQueryJifengUrl();
    }
	
	protected ArrayList<NameValuePair> buildParams() {
		String mySign = SignUtil.signBase();
		return AdUrls.buildAdParams(mySign);
	}
	
}

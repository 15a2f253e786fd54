/*
 * Deducts points by posting the amount as a negative score to the add-points endpoint. The same
 * negative value is signed and sent as the "score" parameter, so the two always match. Empty
 * parameters give code -5 without a request. On success, parseBody reads the new balance from the
 * nested cpaAppScore object into result.data.
 */
package com.jp.wall.task2;

import android.annotation.SuppressLint;

import com.jp.wall.http.AdUrls;
import com.jp.wall.request.ApiRequest;
import com.jp.wall.request.ApiResult;
import com.jp.wall.sign.SignUtil;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 扣除积分
 */
public class ConsumePointsRequest extends ApiRequest {

	private static final String logTag = "------>";
	
	/**
	 * Amount to deduct as a positive number, which is negated in buildParams; ConsumePointsTask
	 * refuses negative values before building this request.
	 */
	private int points = 0;
	
	public ConsumePointsRequest(int points) {
		super();
		this.points = points;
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
	
	@SuppressLint("UseValueOf")
	@Override
	protected void parseBody(JSONObject response, ApiResult result) {
		// A missing field or parse error inside cpaAppScore is swallowed, so result.data stays
		// unset while the result still counts as successful.
		if(result != null && result.isSuccess()) {
            if (response != null && response.has("cpaAppScore")) {
            	try{
					JSONObject cpaAppScore = response.getJSONObject("cpaAppScore");
					int score = cpaAppScore.getInt("score");
					result.data = new Integer(score);
            	}catch(Exception e) {
            		
            	}
            }
        }
	}

	public String getRequestUrl() {
    	return AdUrls.getAddJifengUrl();
    }
	
	protected ArrayList<NameValuePair> buildParams() {
		// consuming is sent as a negative score
		int score = -this.points;
		// For example, consuming 30 points signs -30 and sends score=-30.
		String mySign = SignUtil.signWithCode(score);
		ArrayList<NameValuePair> params = AdUrls.buildAdParams(mySign);
		
		BasicNameValuePair param = new BasicNameValuePair("score", String.valueOf(score));
        params.add(param);
        
	    return params;
	}
	
}

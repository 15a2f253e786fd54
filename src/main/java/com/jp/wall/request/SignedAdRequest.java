package com.jp.wall.request;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import com.jp.wall.util.AppUtils;
import com.jp.wall.data.InstallLog;
import com.jp.wall.http.AdUrls;
import com.jp.wall.sign.SignUtil;

public class SignedAdRequest extends ApiRequest
{   
    private static final String TAG = "------>";
    
    private InstallLog params;
    
    public SignedAdRequest(InstallLog params)
    {
        this.params = params;
    }
    public ApiResult send()
    {
        ApiResult result;
        String url = getSignUrl();
        ArrayList paramList = buildParams();
        if ((paramList == null) || (paramList.size() == 0)) {
            result = new ApiResult();
            result.code = -5;
        } else {
            result = process( httpClient.postForm(url, paramList) );
        }
        return result;
    }
    
    @Override
    public void parseBody(JSONObject json, ApiResult result)
    {
        if (result == null) {
            return;
        } else if (result.isFailure()) {
            return;
        }
    }
    
    public String getSignUrl()
    {
        return AdUrls.getSignUrl();
    }
    
    protected ArrayList buildParams()
    {   
        ArrayList list = AdUrls.buildAdParams( SignUtil.signDateRange(params.getDateStart(), params.getDateEnd(), params.getDownAppid(), params.getDownAppidEncode()) );
        
        if ((params.getCpaEncodeStr() != null) && (params.getCpaEncodeStr().length() > 0)) {
            list.add(new BasicNameValuePair("cpaEncodeStr", params.getCpaEncodeStr()));
        }
        if ((params.getDownAppid() != null) && (params.getDownAppid().length() > 0)) {
            list.add(new BasicNameValuePair("downAppid", params.getDownAppid()));
        }
        if ((params.getDownAppidEncode() != null) && (params.getDownAppidEncode().length() > 0)) {
            list.add(new BasicNameValuePair("downAppidEncode", params.getDownAppidEncode()));
        }
    
        list.add(new BasicNameValuePair("stime", AppUtils.formatDate(params.getDateStart())));
        list.add(new BasicNameValuePair("etime", AppUtils.formatDate(params.getDateEnd()) ));
        list.add(new BasicNameValuePair("useSecond", String.valueOf(params.getInstallTimeValue())));
        return list;
    }
}

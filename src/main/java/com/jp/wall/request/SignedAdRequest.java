/*
 * Sends one install record to the sign endpoint. send builds the form pairs from the InstallLog
 * given to the constructor and posts them through the inherited httpClient. The inherited process
 * method then turns the reply into an ApiResult.
 */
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
    
    private InstallLog installLog;
    
    public SignedAdRequest(InstallLog installLog)
    {
        this.installLog = installLog;
    }
    public ApiResult send()
    {
        ApiResult result;
        String url = getSignUrl();
        ArrayList paramList = buildParams();
        // Without parameters, no request is made and the result carries code -5.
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
        // The token comes from SignUtil.signDateRange over the start and end dates and both app id
        // forms. It therefore covers the same values that are sent below as stime, etime,
        // downAppid and downAppidEncode.
        ArrayList list = AdUrls.buildAdParams( SignUtil.signDateRange(installLog.getDateStart(), installLog.getDateEnd(), installLog.getDownAppid(), installLog.getDownAppidEncode()) );
        
        if ((installLog.getCpaEncodeStr() != null) && (installLog.getCpaEncodeStr().length() > 0)) {
            list.add(new BasicNameValuePair("cpaEncodeStr", installLog.getCpaEncodeStr()));
        }
        if ((installLog.getDownAppid() != null) && (installLog.getDownAppid().length() > 0)) {
            list.add(new BasicNameValuePair("downAppid", installLog.getDownAppid()));
        }
        if ((installLog.getDownAppidEncode() != null) && (installLog.getDownAppidEncode().length() > 0)) {
            list.add(new BasicNameValuePair("downAppidEncode", installLog.getDownAppidEncode()));
        }
    
        // stime, etime and useSecond are always added, even when the optional fields above are
        // blank, and AppUtils.formatDate decides the date text that is sent.
        list.add(new BasicNameValuePair("stime", AppUtils.formatDate(installLog.getDateStart())));
        list.add(new BasicNameValuePair("etime", AppUtils.formatDate(installLog.getDateEnd()) ));
        list.add(new BasicNameValuePair("useSecond", String.valueOf(installLog.getInstallTimeValue())));
        return list;
    }
}

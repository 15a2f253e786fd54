/*
 * Posts form data to the ad server and returns the decrypted JSON reply. postJson and
 * postJsonObject wrap a JSON value as one URL-encoded req pair, and postForm joins any pairs into
 * name=value text. postEncodedData then encrypts that text with the config key, posts it as the
 * raw body and decrypts the reply. One HttpClient, built in the constructor with timeouts and an
 * optional proxy, serves every call on the instance.
 */
package com.jp.wall.http;

import com.jp.wall.core.FileLogger;
import com.jp.wall.core.WallSettings;
import com.jp.wall.util.DesCipher;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Http客户端：加密提交表单数据，并解密返回的JSON
 */
public class HttpPoster
{
    private static final String TAG = "------>";

    private HttpClient client;

    public HttpPoster()
    {
        this.client = new DefaultHttpClient();
        // The connection timeout is 180000 ms (180 s) and the socket read timeout is 60000 ms (60
        // s). The proxy is set only when NetworkUtils matches the active network's extra info.
        this.client.getParams().setParameter("http.connection.timeout", Integer.valueOf(180000));
        this.client.getParams().setParameter("http.socket.timeout", Integer.valueOf(60000));
        NetworkUtils.setClientProxy(this.client);
    }

    /**
     * A null input gives an empty list, so the post goes out with no body. If URL encoding fails,
     * the method returns null instead.
     */
    private ArrayList toFormParams(Object jObj)
    {
        ArrayList list = null;
        if (jObj == null) {
            list = new ArrayList();
        } else {
            try
            {
                String req = URLEncoder.encode(jObj.toString(), "UTF-8");

                list = new ArrayList();
                list.add( new BasicNameValuePair("req", req));
            } catch (Exception e) {
                list = null;
            }
        }
        return list;
    }
    
    /**
     * Returns null for any non-200 status or any exception, including a reply that fails to
     * decrypt or parse, so callers must check for null.
     */
    private JSONObject postEncodedData(String uri, String req)
    {   
        FileLogger.logError(TAG, "[]postEncodeData() uri:" + uri + "! paramText :" + req);
        String params = "";
        if (req != null && req.length() > 0) {
            try {
                // If encryption throws, params stays empty and the request is sent with no entity.
                params = DesCipher.encryptDesBase64(req, WallSettings.getConfigKey());
            } catch (Exception e) {
                FileLogger.logInfo(TAG, "[]postEncodeData() encrptDesBase64 error:" + e);
            }
            if (params != null && params.length() > 0) {
                try {
                    params = URLEncoder.encode(params, "UTF-8");
                } catch (Exception e) {
                    FileLogger.logInfo(TAG, "[]postEncodeData() URLEncoder error:" + e);
                }
            }
        }
        try
        {
            HttpPost httpPost = new HttpPost(uri);
            if (params != null && params.length() > 0) {
                httpPost.setEntity(new StringEntity(params));
            }

            FileLogger.logError(TAG, "[]postEncodeData() uri:" + uri);
            HttpResponse response = client.execute(httpPost);
            FileLogger.logError(TAG, "[]postEncodeData() response code :" + response.getStatusLine().getStatusCode());
            if (response.getStatusLine().getStatusCode() == 200) {
                InputStream is = response.getEntity().getContent();
                BufferedReader br = new BufferedReader(new InputStreamReader(is));

                StringBuffer sb = new StringBuffer();
                String s;
                // Reply lines are concatenated without separators before decryption, so any line
                // breaks in the cipher text are lost.
                while ((s = br.readLine()) != null) {
                    sb.append(s);
                }
                JSONObject json = new JSONObject( DesCipher.decrypt(sb.toString(), WallSettings.getConfigKey()) );
                FileLogger.logError(TAG, "[]postJsonData() response:" + json.toString());

                return json;
            }
        } catch (Exception e) {
            FileLogger.logError(TAG, "[]postJsonData() failed ! e=" + e);
        }
        return null;
    }

    public JSONObject postJson(String url, Object paramObject)
    {
        boolean isJO = paramObject instanceof JSONObject;
        boolean isJA = paramObject instanceof JSONArray;
        if ((!isJO) && (!isJA)) {
            throw new IllegalArgumentException("jsonObject Class not belong [JSONObject|JSONArray] ");
        }
        return postForm(url, toFormParams(paramObject));
    }

    /**
     * Values are joined without encoding. For example, pairs (productId, p1) and (param0, u9) give
     * productId=p1&param0=u9. An empty list gives an empty string, which postEncodedData sends
     * without a body.
     */
    public JSONObject postForm(String uri, List params)
    {
        String req = "";
        for (Object param : params) {
            BasicNameValuePair p = (BasicNameValuePair) param;

            if (req.length() > 0) {
                req += "&";
            }
            req += p.getName() + "=" + p.getValue();
        }
        
        return postEncodedData(uri, req);
    }

    public JSONObject postJsonObject(String uri, JSONObject jObj) {
        return postForm(uri, toFormParams(jObj));
    }
}

/*
 * Builds the endpoint addresses and the shared request parameters for the ad server. Every getter
 * appends a fixed path to the one base address from getBaseUrl. buildAdParams gathers client
 * settings, device fields and an optional token into name/value pairs, which HttpPoster.postForm
 * later joins, encrypts and posts.
 */
package com.jp.wall.http;

import com.jp.wall.core.AppContext;
import com.jp.wall.data.ClientSettings;
import com.jp.wall.util.DeviceInfo;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import org.apache.http.message.BasicNameValuePair;

/**
 * 找广告Url集合
 */
public class AdUrls
{
    public static String getRegUrl()
    {
        return getBaseUrl() + "/reg.ads";
    }

    /**
     * Pairs are added in a fixed order (productId, param0, device fields, token), and that order
     * carries into the joined request text. A blank productId, userId or sign is skipped rather
     * than sent empty. Callers such as SignedAdRequest append their own pairs to the returned
     * list.
     */
    public static ArrayList buildAdParams(String sign)
    {
        ArrayList list = new ArrayList();
        ClientSettings settings = new ClientSettings();

        String productId = settings.getProductId();
        if ((productId != null) && (productId.length() > 0)) {
            list.add(new BasicNameValuePair("productId", productId));
        }
        String userId = settings.getUserId();
        if ((userId != null) && (userId.length() > 0)) {
            list.add(new BasicNameValuePair("param0", userId));
        }

        Map deviceParams = DeviceInfo.getInstance(AppContext.getInstance().getContext()).getRequestParams();
        // Entries with null values are dropped. Keys and values are cast to String, so a
        // non-String entry would throw ClassCastException here.
        for (Map.Entry entry : (Set<Map.Entry>) deviceParams.entrySet()) {
            if (entry.getValue() != null) {
                list.add(new BasicNameValuePair((String) entry.getKey(), (String) entry.getValue()));
            }
        }
        if ((sign != null) && (sign.length() > 0)) {
            list.add(new BasicNameValuePair("token", sign));
        }
        return list;
    }

    public static String getQueryAppConfUrl()
    {
        return getBaseUrl() + "/queryappconf.ads";
    }

    public static String getRdaUrl()
    {
        return getBaseUrl() + "/rda.ads";
    }

    public static String getQueryJifengUrl()
    {
        return getBaseUrl() + "/queryjifeng.ads";
    }

    public static String getAddJifengUrl()
    {
        return getBaseUrl() + "/addjifeng.ads";
    }
    
    public static String getShowWallUrl() {
        return getBaseUrl() + "/showwall.mydo";
    }

    public static String getDataSourceUrl()
    {
        return getBaseUrl() + "/datasource.ads";
    }

    public static String getQmcUrl()
    {
        return getBaseUrl() + "/qmc.ads";
    }

    public static String getRunUrl()
    {
        return getBaseUrl() + "/run.ads";
    }

    public static String getStp1Url()
    {
        return getBaseUrl() + "/stp1.ads";
    }

    public static String getStp2Url()
    {
        return getBaseUrl() + "/stp2.ads";
    }

    public static String getSignUrl() {
        return getBaseUrl() + "/sign.ads";
    }
    
    /**
     * This is the only place the host, port and path prefix are set, so changing it moves every
     * endpoint above.
     */
    private static String getBaseUrl() {
        return "http://ads.example:80/sv4";
    }
}

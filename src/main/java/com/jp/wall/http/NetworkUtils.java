package com.jp.wall.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.webkit.WebView;

import com.jp.wall.core.AppContext;

import java.net.InetSocketAddress;
import java.net.Proxy;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;

public class NetworkUtils
{
    /**
     * Matching is case-insensitive. When a host is found, it is passed to
     * setHttpAuthUsernamePassword with empty realm, user name and password; otherwise the view is
     * left unchanged.
     */
    public static void setWebViewProxy(WebView view)
    {
        String extraInfo = getExtraInfo();
        String proxy = null;
        if (extraInfo != null) {
            if (extraInfo.equalsIgnoreCase("ctwap")) {
                proxy = "10.0.0.200";
            } else if (extraInfo.equalsIgnoreCase("cmwap")) {
                proxy = "10.0.0.172";
            } else if (extraInfo.equalsIgnoreCase("uniwap")) {
                proxy = "10.0.0.172";
            } else if (extraInfo.equalsIgnoreCase("3gwap")) {
                proxy = "10.0.0.172";
            }
        }
        if (proxy != null) {
            view.setHttpAuthUsernamePassword(proxy, "", "", "");
        }
    }

    public static void setClientProxy(HttpClient client)
    {
        String extraInfo = getExtraInfo();

        HttpHost httpHost = null;
        if (extraInfo != null) {
            if (extraInfo.equalsIgnoreCase("ctwap")) {
                httpHost = new HttpHost("10.0.0.200", 80);
            } else if (extraInfo.equalsIgnoreCase("cmwap")) {
                httpHost = new HttpHost("10.0.0.172", 80);
            } else if (extraInfo.equalsIgnoreCase("uniwap")) {
                httpHost = new HttpHost("10.0.0.172", 80);
            } else if (extraInfo.equalsIgnoreCase("3gwap")) {
                httpHost = new HttpHost("10.0.0.172", 80);
            }
        }
        // The host is stored as the default-proxy route parameter, so every later request through
        // this client goes via that host. With no match, no parameter is set and the client
        // connects directly.
        if (httpHost != null)
            client.getParams().setParameter("http.route.default-proxy", httpHost);
    }

    public static boolean isNetworkAvailable()
    {
        Context context = AppContext.getInstance().getContext();
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // No active network counts as unavailable rather than causing an exception.
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni != null)
            return ni.isAvailable();
        else {
            return false;
        }
    }

    /**
     * Returns null, not Proxy.NO_PROXY, when the extra info is absent or matches none of the four
     * names.
     */
    public static Proxy getProxy()
    {
        Proxy proxy = null;
        String extraInfo = getExtraInfo();
        String host = null;
        int port = 80;
        if (extraInfo != null) {
            if (extraInfo.equalsIgnoreCase("ctwap")) {
                host = "10.0.0.200";
            } else if (extraInfo.equalsIgnoreCase("cmwap")) {
                host = "10.0.0.172";
            } else if (extraInfo.equalsIgnoreCase("uniwap")) {
                host = "10.0.0.172";
            } else if (extraInfo.equalsIgnoreCase("3gwap")) {
                host = "10.0.0.172";
            }
        }
        if (host != null) {
            proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, port));
        }
        return proxy;
    }

    public static String getExtraInfo()
    {
        // Any exception, such as a missing Context, is swallowed and reported as null, the same as
        // having no extra info.
        try {
            Context context = AppContext.getInstance().getContext();
            ConnectivityManager connectivity = 
                    (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            
            NetworkInfo activeNetwork = connectivity.getActiveNetworkInfo();
            if ((activeNetwork != null) && (activeNetwork.getExtraInfo() != null))
                return activeNetwork.getExtraInfo();
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * The codes are 0 for Wi-Fi, 1 for mobile, and 2 for no connected network or any other type.
     * For example, a connected Ethernet network falls through the switch and keeps the default 2.
     */
    public static int getNetworkType()
    {
        int networkType = 2;
        Context context = AppContext.getInstance().getContext();
 
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        if ((network == null) || (!network.isConnected())) {
            return 2;
        }
        switch (network.getType()) {
        case ConnectivityManager.TYPE_WIFI:
            networkType = 0;
            break;
        case ConnectivityManager.TYPE_MOBILE:
            networkType = 1;
            break;
        }
        return networkType;
    }

    public static String getWifiBssid()
    {
        Context context = AppContext.getInstance().getContext();
        WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        // Returns null whenever Wi-Fi is switched off. With Wi-Fi on but not associated, the
        // connection info's own value is returned as is.
        return wifiManager.isWifiEnabled() ? wifiManager.getConnectionInfo().getBSSID() : null;
    }

    public static String getWifiSsid()
    {
        Context context = AppContext.getInstance().getContext();
        WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        return wifiManager.isWifiEnabled() ? wifiManager.getConnectionInfo().getSSID() : null;
    }
}

package com.jp.wall;

import java.util.List;

public interface AppSDKDIYAdListener {

    /**
     * DIY广告数据获取成功
     * @param dataItems 返回广告数组
     */
    public void onSDKReqDIYAdData(List dataItems);

	/**
     * DIY广告数据获取失败
     * @param message 失败信息
     */
    public void onSDKReqDIYAdDataFailed(String message);
}

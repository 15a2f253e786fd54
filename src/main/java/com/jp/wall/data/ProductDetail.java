/*
 * A plain field holder filled in place from a JSON object; fromJson returns this so it can be
 * chained after new.
 */
package com.jp.wall.data;

import org.json.JSONObject;

/**
 * qmc.ads 返回的广告程序信息
 */
public class ProductDetail {
	public String name;
	public String packageName;
	public String downUrl;
	public String cpaEncodeStr;
	public String downAppid;
	public String downAppidEncode;
	/** 需要试用的秒数 **/
	public int validSeconds;

	/**
	 * 缺少名称、包名或下载地址时抛出异常
	 */
	public ProductDetail fromJson(JSONObject json) throws Exception {
		name = json.getString("name");
		packageName = json.getString("packageName");
		downUrl = json.getString("downUrl");
		// optString gives an empty string for an absent key and optInt falls back to 0, so only
		// the three getString fields are mandatory.
		cpaEncodeStr = json.optString("cpaEncodeStr");
		downAppid = json.optString("downAppid");
		downAppidEncode = json.optString("downAppidEncode");
		validSeconds = json.optInt("validSeconds", 0);
		return this;
	}
}

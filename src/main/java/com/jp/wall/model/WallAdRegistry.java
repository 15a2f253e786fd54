/*
 * A lazily created singleton list of ads. Every method locks the instance, and getAds returns a
 * copy, so callers can iterate while another thread clears or adds ads.
 */
package com.jp.wall.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 最近一次请求到的广告
 */
public class WallAdRegistry {
	private static WallAdRegistry instance = null;

	private List<WallAd> ads = new ArrayList<WallAd>();

	public static synchronized WallAdRegistry getInstance() {
		if (instance == null) {
			instance = new WallAdRegistry();
		}
		return instance;
	}

	public synchronized void clear() {
		ads.clear();
	}

	public synchronized void addAd(WallAd ad) {
		ads.add(ad);
	}

	public synchronized List<WallAd> getAds() {
		return new ArrayList<WallAd>(ads);
	}

	public synchronized WallAd findAd(String adId) {
		for (WallAd ad : ads) {
			// Ads without an adId are skipped, and the first match wins when ids repeat.
			if (ad.info.adId != null && ad.info.adId.equals(adId)) {
				return ad;
			}
		}
		return null;
	}
}

package com.jp.wall.core;

import android.content.Context;

import com.jp.wall.download.DownloadInfo;
import com.jp.wall.util.AppUtils;

import java.util.HashMap;

/**
 * Process-wide holder for the Context, prefs and a DownloadInfo.
 */
public class AppContext
{

	private Context context;
	private HashMap prefs = null;
	private boolean prefsLoaded = false;

	public DownloadInfo downloadInfo;

	private static AppContext instance = null;

	/**
	 * Created lazily on first use, under the class lock.
	 */
	public static final synchronized AppContext getInstance()
	{
		if (instance == null)
		{
			instance = new AppContext();
		}
		return instance;
	}

	public void setContext(Context context)
	{
		this.context = context;
	}

	public Context getContext()
	{
		return context;
	}

	/**
	 * Returns null until loadPrefs has been called.
	 */
	public HashMap getPrefs()
	{
		return prefs;
	}

	/**
	 * setContext must have been called first, since the read uses the stored context.
	 */
	public HashMap loadPrefs()
	{
		prefs = AppUtils.readInstalledVersions(context);
		return prefs;
	}
}

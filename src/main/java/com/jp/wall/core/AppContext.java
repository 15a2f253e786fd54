package com.jp.wall.core;

import android.content.Context;

import com.jp.wall.download.DownloadInfo;
import com.jp.wall.util.AppUtils;

import java.util.HashMap;

/**
 * Process-wide holder for the Context, the installed apps (package name to version) and a DownloadInfo.
 */
public class AppContext
{

	private Context context;
	private HashMap installedApps = null;
	private boolean installedAppsLoaded = false;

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
	 * Returns null until loadInstalledApps has been called.
	 */
	public HashMap getInstalledApps()
	{
		return installedApps;
	}

	/**
	 * setContext must have been called first, since the read uses the stored context.
	 */
	public HashMap loadInstalledApps()
	{
		installedApps = AppUtils.readInstalledVersions(context);
		return installedApps;
	}
}

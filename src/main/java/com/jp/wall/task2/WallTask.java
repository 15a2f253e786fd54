/*
 * Holds the static gate shared by all wall tasks. While the StartupTask registered as queue head
 * is running, a started task is appended to the end of the nextTask chain that begins at that
 * head. Once finished is set, tasks start directly.
 */
package com.jp.wall.task2;

import android.content.Context;

import com.jp.wall.core.FileLogger;
import com.jp.wall.request.BaseTask;

public class WallTask extends BaseTask {

	private static final String logTag = "------>";
	private static boolean finished = false;
	private static StartupTask queueHead = null;
	
	public static void setQueueHead(StartupTask queueHead) {
		WallTask.queueHead = queueHead;
	}

	public static void setFinished(boolean finished) {
		WallTask.finished = finished;
	}

	/**
	 * Returns true only after startup has finished. While startup is registered, the task is
	 * chained and false is returned. When no startup is registered, the task is neither run nor
	 * chained.
	 */
	public static synchronized boolean enqueueIfReady(WallTask task) {
		boolean condition = false;
		if(finished) {
			condition = true;
		} else {
			if (queueHead != null) {
				// append to the end of the startup chain so it runs once startup is done
				BaseTask p = queueHead;
				while (p.nextTask != null) {
					p = p.nextTask;
				}
				p.nextTask = task;
				FileLogger.logError(logTag, logTag + " preCondition schedul_start != null");
				condition = false;
			} else {
				FileLogger.logError(logTag, logTag + " preCondition schedul_start is null");
				condition = false;
			}
		}

		return condition;
	}

	public static StartupTask getQueueHead() {
		return queueHead;
	}

	public static boolean isFinished() {
		return finished;
	}

	protected WallTask(Context context) {
		super(context);
	}

	@Override
	public boolean start() {
		if(enqueueIfReady(this)) {
			return super.start();
		}else {
			return false;
		}
	}

}

/*
 * Same fields as DownloadLog (a CPA string, a download app id with its encoded form, and start and
 * end dates), plus a package name and an install time held in a long that defaults to 0.
 */
package com.jp.wall.data;

import java.util.Date;

public class InstallLog extends BaseEntity {

	private String cpaEncodeStr, downAppid, downAppidEncode;
	private Date dateStart, dateEnd;
	private long installTime;
	
	private String packageName; 

	public Date getDateStart() {
		return dateStart;
	}

	public void setInstallTime(long installTime) {
		this.installTime = installTime;
	}

	public void setCpaEncodeStr(String cpaEncodeStr) {
		this.cpaEncodeStr = cpaEncodeStr;
	}

	/**
	 * Named setDateStartValue rather than setDateStart as in DownloadLog, so callers must use this
	 * name.
	 */
	public void setDateStartValue(Date dateStart) {
		this.dateStart = dateStart;
	}

	public String getCpaEncodeStr() {
		return cpaEncodeStr;
	}

	public void setDownAppid(String downAppid) {
		this.downAppid = downAppid;
	}

	public void setDateEnd(Date dateEnd) {
		this.dateEnd = dateEnd;
	}

	public String getDownAppid() {
		return downAppid;
	}

	public void setDownAppidEncode(String downAppidEncode) {
		this.downAppidEncode = downAppidEncode;
	}

	public String getDownAppidEncode() {
		return downAppidEncode;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public Date getDateEnd() {
		return dateEnd;
	}

	public String getPackageName() {
		return packageName;
	}

	/**
	 * Returns the raw long stored by setInstallTime, or 0 if it was never set.
	 */
	public long getInstallTimeValue() {
		return installTime;
	}
	
}

/*
 * Adds to BaseEntity a package name, a download app id with its encoded form, and start and end
 * dates. Every field starts null and is filled only through its setter.
 */
package com.jp.wall.data;

import java.util.Date;

public class CheckinLog extends BaseEntity {

	private String packageName;
	private String downAppid, downAppidEncode;
	private Date startDate, endDate;

	public Date getStartDate() {
		return startDate;
	}

	public void setPackageName(String pkName) {
		this.packageName = pkName;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;

	}

	public Date getEndDate() {
		return endDate;
	}

	public void setDownAppid(String downAppid) {
		this.downAppid = downAppid;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setDownAppidEncode(String downAppidEncode) {
		this.downAppidEncode = downAppidEncode;
	}

	public String getDownAppid() {
		return downAppid;
	}

	public String getDownAppidEncode() {
		return downAppidEncode;
	}

}

/*
 * Adds to BaseEntity a CPA string, a download app id with its encoded form, and start and end
 * dates. Together with BaseEntity's id, apkInfoId and failedTimes, these fields match by name the
 * columns of the downloadlog table.
 */
package com.jp.wall.data;

import java.util.Date;

public class DownloadLog extends BaseEntity {

	private String cpaEncodeStr, downAppid, downAppidEncode;
	private Date dateStart, dateEnd;

	public String getCpaEncodeStr() {
		return cpaEncodeStr;
	}

	public void setCpaEncodeStr(String cpaEncodeStr) {
		this.cpaEncodeStr = cpaEncodeStr;
	}

	public void setDateStart(Date dateStart) {
		this.dateStart = dateStart;
	}

	public String getDownAppid() {
		return downAppid;
	}

	public void setDownAppid(String downAppid) {
		this.downAppid = downAppid;
	}

	public void setDateEnd(Date dateEnd) {
		this.dateEnd = dateEnd;
	}

	public String getDownAppidEncode() {
		return downAppidEncode;
	}

	public void setDownAppidEncode(String downAppidEncode) {
		this.downAppidEncode = downAppidEncode;
	}

	public Date getDateStart() {
		return dateStart;
	}

	public Date getDateEnd() {
		return dateEnd;
	}

}

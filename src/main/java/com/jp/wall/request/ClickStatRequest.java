/*
 * Reports one CheckinLog entry to the stp1 endpoint as a form post. The common ad parameters carry
 * a signature over the log's dates and app ids, followed by the log's non-empty identifiers and
 * its formatted start and end times. Success is judged only by the status code, since the body is
 * not read.
 */
package com.jp.wall.request;

import com.jp.wall.data.CheckinLog;
import com.jp.wall.http.AdUrls;
import com.jp.wall.sign.SignUtil;
import com.jp.wall.util.AppUtils;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ClickStatRequest extends ApiRequest {
	private static final String TAG = "------>";
	private CheckinLog checkinLog;

	public ClickStatRequest(final CheckinLog checkinLog) {
		this.checkinLog = checkinLog;
	}

	public ApiResult send() {
		final String url = getEndpoint();
		final ArrayList params = buildParams();
		ApiResult apiResult;
		if (params == null || params.size() == 0) {
			apiResult = new ApiResult();
			apiResult.code = -5;
		} else {
			apiResult = process(httpClient.postForm(url, params));
		}
		return apiResult;
	}

	@Override
	public void parseBody(final JSONObject jsonObject,
			final ApiResult apiResult) {
		if (apiResult == null || apiResult.isFailure()) {
			return;
		}
	}

	public String getEndpoint() {
		return AdUrls.getStp1Url();
	}

	protected ArrayList buildParams() {
		final ArrayList params = AdUrls.buildAdParams(SignUtil
				.signDateRange(this.checkinLog.getStartDate(),
						this.checkinLog.getEndDate(),
						this.checkinLog.getDownAppid(),
						this.checkinLog.getDownAppidEncode()));
		// Each identifier is added only when it is non-null and non-empty, while the signature
		// above still receives the raw values as they are.
		if (this.checkinLog.getPackageName() != null
				&& this.checkinLog.getPackageName().length() > 0) {
			params.add(new BasicNameValuePair("cpaEncodeStr",
					this.checkinLog.getPackageName()));
		}
		if (this.checkinLog.getDownAppid() != null
				&& this.checkinLog.getDownAppid().length() > 0) {
			params.add(new BasicNameValuePair("downAppid",
					this.checkinLog.getDownAppid()));
		}
		if (this.checkinLog.getDownAppidEncode() != null
				&& this.checkinLog.getDownAppidEncode().length() > 0) {
			params.add(new BasicNameValuePair("downAppidEncode",
					this.checkinLog.getDownAppidEncode()));
		}
		// stime and etime are always sent, so a log with no identifiers still posts its date
		// range.
		params.add(new BasicNameValuePair("stime", AppUtils
				.formatDate(this.checkinLog.getStartDate())));
		params.add(new BasicNameValuePair("etime", AppUtils
				.formatDate(this.checkinLog.getEndDate())));
		return params;
	}
}

/*
 * Reports one DownloadLog entry to the stp2 endpoint as a form post. The request is signed over
 * the log's dates and app ids by the alternate date-range signer, and it also carries the current
 * count of running processes. Only the status code matters, since the body is not read.
 */
package com.jp.wall.request;

import android.content.Context;

import com.jp.wall.core.AppContext;
import com.jp.wall.data.DownloadLog;
import com.jp.wall.http.AdUrls;
import com.jp.wall.sign.SignUtil;
import com.jp.wall.util.AppUtils;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ReportRequest extends ApiRequest {
	private static final String TAG = "------>";
	private DownloadLog downloadLog;

	public ReportRequest(final DownloadLog downloadLog) {
		this.downloadLog = downloadLog;
	}

	public ApiResult send() {
		final String url = getEndpoint();
		final ArrayList params = buildParams();
		ApiResult apiResult;
		// -5 marks that no parameters were built and no request was made.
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
		return AdUrls.getStp2Url();
	}

	protected ArrayList buildParams() {
		final ArrayList params = AdUrls.buildAdParams(SignUtil
				.signDateRangeAlt(this.downloadLog.getDateStart(),
						this.downloadLog.getDateEnd(),
						this.downloadLog.getDownAppid(),
						this.downloadLog.getDownAppidEncode()));
		// Identifiers are included only when non-null and non-empty, while stime, etime and
		// processListCount are always added.
		if (this.downloadLog.getCpaEncodeStr() != null
				&& this.downloadLog.getCpaEncodeStr().length() > 0) {
			params.add(new BasicNameValuePair("cpaEncodeStr",
					this.downloadLog.getCpaEncodeStr()));
		}
		if (this.downloadLog.getDownAppid() != null
				&& this.downloadLog.getDownAppid().length() > 0) {
			params.add(new BasicNameValuePair("downAppid",
					this.downloadLog.getDownAppid()));
		}
		if (this.downloadLog.getDownAppidEncode() != null
				&& this.downloadLog.getDownAppidEncode().length() > 0) {
			params.add(new BasicNameValuePair("downAppidEncode",
					this.downloadLog.getDownAppidEncode()));
		}
		params.add(new BasicNameValuePair("stime", AppUtils
				.formatDate(this.downloadLog.getDateStart())));
		params.add(new BasicNameValuePair("etime", AppUtils
				.formatDate(this.downloadLog.getDateEnd())));
		final Context context = AppContext.getInstance().getContext();
		// The count is taken when the parameters are built, which is send time, not when the log
		// entry was written.
		params.add(new BasicNameValuePair("processListCount", ""
				+ AppUtils.countRunningProcesses(context)));
		return params;
	}
}

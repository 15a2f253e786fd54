/*
 * Stand-in for the outside ad SDK's job service KJ, which a host of the SDK declares in its manifest
 * (app.check.ManifestChecker looks for it). The ad service itself is not rebuilt: a job has nothing to do.
 */
package agg.fdd.gii;

import android.app.job.JobParameters;
import android.app.job.JobService;

public class KJ extends JobService {
	@Override
	public boolean onStartJob(JobParameters params) {
		return false;
	}

	@Override
	public boolean onStopJob(JobParameters params) {
		return false;
	}
}

/*
 * Stand-in for JPush's InstrumentedActivity (push SDK, not served as a usable jar): the base
 * activity of the app's launcher. The real one reports the activity's lifecycle to the push
 * service; there is no push service here, so it is a plain Activity.
 */
package cn.jpush.android.api;

import android.app.Activity;

public class InstrumentedActivity extends Activity {
}

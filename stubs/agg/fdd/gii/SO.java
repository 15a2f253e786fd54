/*
 * Stand-in for the outside ad SDK's activity SO, which a host of the SDK declares in its manifest
 * (app.check.ManifestChecker looks for it). The ad service itself is not rebuilt: it shows nothing.
 */
package agg.fdd.gii;

import android.app.Activity;

public class SO extends Activity {
}

/*
 * Stand-in for the outside ad SDK's BaseConfig: a setting that the host app configures under a key,
 * as a Java system property (System.setProperty), else the given default. An empty key names no
 * property and gives the default.
 */
package ads.libs.adsbase;

public class BaseConfig {
	protected static String getValue(String key, String defValue) {
		if (key == null || key.length() == 0)
			return defValue;
		return System.getProperty(key, defValue);
	}
}

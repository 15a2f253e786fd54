/*
 * Reads three configuration values through the inherited getValue, each with a key and a fallback
 * taken from ConfigKeys.
 */
package app.config;

import ads.libs.adsbase.BaseConfig;

public class ConfigValues extends BaseConfig {
    /**
     * The key and the default are decoded again on each call.
     */
    public static String getPrimary() {
        return getValue(ConfigKeys.getPrimaryKey(), ConfigKeys.getPrimaryDefault());
    }

    public static String getSecondary() {
        return getValue(ConfigKeys.getSecondaryKey(), ConfigKeys.getSecondaryDefault());
    }

    public static String getTertiary() {
        return getValue(ConfigKeys.getTertiaryKey(), ConfigKeys.getTertiaryDefault());
    }
}

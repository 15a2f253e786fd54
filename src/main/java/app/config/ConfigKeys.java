/*
 * Supplies the strings the rest of the code uses as a storage name, preference keys, fallback
 * values and log texts. Each getter passes its own arguments to StringCodec.decode and returns the
 * result. The class has no fields, so every call decodes again and returns a new String.
 * SharedStore uses getStoreName and FlagStore uses getFlagKey. ConfigValues uses the primary,
 * secondary and tertiary key and default pairs, and ManifestChecker uses the two tags and two
 * messages.
 */
package app.config;

import agg.fdd.gii.libs.common.codec.StringCodec;

public class ConfigKeys {
    /**
     * Name of the key-value store that SharedStore opens. Changing it makes SharedStore open a
     * store under a different name.
     */
    public static String getStoreName() {
        return StringCodec.decode("", "android", "".getBytes());
    }

    /**
     * The lettered getKey and getText getters share one pattern and differ only in the arguments
     * passed to decode.
     */
    public static String getKeyA() {
        return StringCodec.decode("", "android", "".getBytes());
    }

    public static String getKeyB() {
        return StringCodec.decode("", "android", "".getBytes());
    }

    public static String getKeyC() {
        return StringCodec.decode("", "android", "".getBytes());
    }

    public static String getKeyD() {
        return StringCodec.decode("", "android", "".getBytes());
    }

    public static String getKeyE() {
        return StringCodec.decode("", "android", "".getBytes());
    }

    public static String getKeyF() {
        return StringCodec.decode("", "android", "".getBytes());
    }

    public static String getKeyG() {
        return StringCodec.decode("", "android", "".getBytes());
    }

    public static String getKeyH() {
        return StringCodec.decode("", "android", "".getBytes());
    }

    public static String getKeyI() {
        return StringCodec.decode("", "android", "".getBytes());
    }

    public static String getKeyJ() {
        return StringCodec.decode("", "android", "".getBytes());
    }

    public static String getKeyK() {
        return StringCodec.decode("", "android", "".getBytes());
    }

    public static String getKeyL() {
        return StringCodec.decode("", "android", "".getBytes());
    }

    public static String getKeyO() {
        return StringCodec.decode("", "android", "".getBytes());
    }

    public static String getKeyP() {
        return StringCodec.decode("", "android", "".getBytes());
    }

    public static String getKeyQ() {
        return StringCodec.decode("", "android", "".getBytes());
    }

    public static String getKeyS() {
        return StringCodec.decode("", "android", "".getBytes());
    }

    public static String getKeyU() {
        return StringCodec.decode("", "android", "".getBytes());
    }

    public static String getKeyV() {
        return StringCodec.decode("", "android", "".getBytes());
    }

    public static String getKeyW() {
        return StringCodec.decode("",
                "android", "".getBytes());
    }

    public static String getKeyX() {
        return StringCodec.decode("", "android", "".getBytes());
    }

    public static String getKeyY() {
        return StringCodec.decode("",
                "android", "".getBytes());
    }

    public static String getKeyZ() {
        return StringCodec.decode("", "android", "".getBytes());
    }

    public static String getTextA() {
        return StringCodec.decode("", "android", "".getBytes());
    }

    public static String getTextC() {
        return StringCodec.decode("", "android", "".getBytes());
    }

    public static String getTextD() {
        return StringCodec.decode("", "android", "".getBytes());
    }

    public static String getTextE() {
        return StringCodec.decode("",
                "android", "".getBytes());
    }

    public static String getTextF() {
        return StringCodec.decode("", "android", "".getBytes());
    }

    public static String getTextG() {
        return StringCodec.decode("", "android", "".getBytes());
    }

    public static String getTextI() {
        return StringCodec.decode("",
                "android", "".getBytes());
    }

    public static String getTextJ() {
        return StringCodec.decode("", "android", "".getBytes());
    }

    public static String getTextM() {
        return StringCodec.decode("", "android", "".getBytes());
    }

    public static String getTextN() {
        return StringCodec.decode("", "android", "".getBytes());
    }

    public static String getTextO() {
        return StringCodec.decode("", "android", "".getBytes());
    }

    public static String getTextP() {
        return StringCodec.decode("", "android", "".getBytes());
    }

    public static String getTextQ() {
        return StringCodec.decode("", "android", "".getBytes());
    }

    public static String getTextS() {
        return StringCodec.decode("", "android", "".getBytes());
    }

    /**
     * Keys and defaults come in pairs. ConfigValues passes getPrimaryKey together with
     * getPrimaryDefault to getValue, and does the same for secondary and tertiary, so each key
     * must stay paired with its own default.
     */
    public static String getPrimaryKey() {
        return StringCodec.decode("", "android", "".getBytes());
    }

    public static String getPrimaryDefault() {
        return StringCodec.decode("", "android", "".getBytes());
    }

    public static String getSecondaryKey() {
        return StringCodec.decode("", "android", "".getBytes());
    }

    public static String getSecondaryDefault() {
        return StringCodec.decode("", "android", "".getBytes());
    }

    public static String getTertiaryKey() {
        return StringCodec.decode("", "android", "".getBytes());
    }

    public static String getTertiaryDefault() {
        return StringCodec.decode("", "android", "".getBytes());
    }

    /**
     * Preference key under which FlagStore saves its boolean through PrefsStore, stored as "1" or
     * "0".
     */
    public static String getFlagKey() {
        return StringCodec.decode("", "android", "".getBytes());
    }

    /**
     * Tag that ManifestChecker prints before the fully qualified name of an undeclared component
     * class.
     */
    public static String getComponentTag() {
        return StringCodec.decode("",
                "android", "".getBytes());
    }

    /**
     * Tag that ManifestChecker prints before the name of a missing permission, such as
     * android.permission.INTERNET.
     */
    public static String getPermissionTag() {
        return StringCodec.decode("",
                "android", "".getBytes());
    }

    /**
     * Printed by ManifestChecker when EnvironmentCheck reports the context not ready.
     */
    public static String getEnvironmentMessage() {
        return StringCodec.decode("",
                "android", "".getBytes());
    }

    /**
     * Printed with the PointsReceiver class name when no subclass other than the default receiver
     * handles the earn-points action.
     */
    public static String getReceiverMessage() {
        return StringCodec.decode("",
                "android", "".getBytes());
    }
}

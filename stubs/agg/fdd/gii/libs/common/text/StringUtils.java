/*
 * Stand-in for the outside ad SDK's StringUtils: whether any of the given strings is null or empty.
 */
package agg.fdd.gii.libs.common.text;

public class StringUtils {
	public static boolean isEmpty(String... values) {
		for (String value : values)
			if (value == null || value.length() == 0)
				return true;
		return false;
	}
}

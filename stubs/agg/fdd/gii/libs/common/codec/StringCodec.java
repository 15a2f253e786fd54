/*
 * Stand-in for the outside ad SDK's StringCodec, behind which the code hides its strings. It decodes
 * nothing (DEVELOPERS.md): the given encoded text comes back as it is, so that the callers run.
 */
package agg.fdd.gii.libs.common.codec;

public class StringCodec {
	public static String decode(String encoded, String key, byte[] data) {
		return encoded;
	}
}

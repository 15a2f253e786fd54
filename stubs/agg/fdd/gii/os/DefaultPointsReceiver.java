/*
 * Stand-in for the outside ad SDK's own DefaultPointsReceiver, which ManifestChecker.checkReceiver
 * does not count as the host's receiver.
 */
package agg.fdd.gii.os;

public class DefaultPointsReceiver extends PointsReceiver {
}

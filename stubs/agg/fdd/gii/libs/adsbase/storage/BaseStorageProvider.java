/*
 * Stand-in for the outside ad SDK's BaseStorageProvider, the base of the classes that hand out its
 * key-value storages (app.store.SharedStore). It has no called members.
 */
package agg.fdd.gii.libs.adsbase.storage;

public class BaseStorageProvider {
}

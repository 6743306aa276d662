// Stand-in for io.realm.internal.RealmObjectProxy (Realm Java): the interface of the proxies Realm's
// build step generates. No such step runs here, so no class implements it.
package io.realm.internal;

public interface RealmObjectProxy {
    /**
     * Realm's interface also declares realmGet$proxyState.
     */
    void realm$injectObjectContext();
}

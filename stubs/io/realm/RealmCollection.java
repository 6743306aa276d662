// Stand-in for io.realm.RealmCollection (Realm Java): a collection of stored objects.
package io.realm;

import java.util.Collection;

public interface RealmCollection<E> extends Collection<E> {
    boolean isLoaded();

    boolean isValid();

    boolean deleteAllFromRealm();
}

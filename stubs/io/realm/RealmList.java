// Stand-in for io.realm.RealmList (Realm Java): a list field of a stored object. Unmanaged and
// managed lists both keep their items in this list.
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> implements RealmCollection<E> {
    public RealmList() {
    }

    @Override
    public boolean isLoaded() {
        return true;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    public RealmQuery<E> where() {
        // This also works on an unmanaged list by querying a copy of its items, unlike Realm,
        // which throws UnsupportedOperationException for where() on an unmanaged list.
        return new RealmQuery<>(null, new ArrayList<>(this));
    }

    /** Removes the item at the location from the list and deletes it from the store. */
    public void deleteFromRealm(int location) {
        Object item = get(location);
        if (item instanceof RealmObject && ((RealmObject) item).isManaged()) {
            ((RealmObject) item).deleteFromRealm();
        }
        remove(location);
    }

    @Override
    public boolean deleteAllFromRealm() {
        if (isEmpty()) {
            return false;
        }
        while (!isEmpty()) {
            deleteFromRealm(size() - 1);
        }
        return true;
    }
}

// Stand-in for io.realm.RealmObject (Realm Java): base of the stored model classes. An object is
// managed once a Realm stores it; deleteFromRealm drops it from the in-memory store.
package io.realm;

public abstract class RealmObject {
    transient boolean managed;
    transient boolean deleted;

    public boolean isValid() {
        return !deleted;
    }

    public boolean isManaged() {
        return managed;
    }

    public boolean isLoaded() {
        return true;
    }

    public void deleteFromRealm() {
        if (!managed) {
            throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        }
        if (deleted) {
            throw new IllegalStateException("Object is no longer valid to operate on.");
        }
        Realm.checkInTransaction();
        RealmStore.INSTANCE.remove(this);
    }
}

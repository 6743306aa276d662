// Stand-in for io.realm.RealmResults (Realm Java): the answer of a RealmQuery. As in Realm it is
// live: after another transaction commits it runs its query again; within one it keeps its items. Its loops
// run over a snapshot.
package io.realm;

import io.reactivex.Flowable;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RealmResults<E> extends AbstractList<E> implements RealmCollection<E> {
    private final RealmQuery<E> query;
    private List<E> items;
    private long evaluatedAt;

    RealmResults(RealmQuery<E> query) {
        this.query = query;
        refresh();
    }

    private void refresh() {
        evaluatedAt = RealmStore.INSTANCE.commits;
        items = query.evaluate();
    }

    private List<E> items() {
        if (evaluatedAt != RealmStore.INSTANCE.commits && !RealmStore.INSTANCE.writeLock.isHeldByCurrentThread()) {
            refresh();
        }
        return items;
    }

    // As in Realm (3.0 on), a loop runs over the results as they stood when it began: a change it commits
    // (a record set from waiting to running) shows in the next loop, not in this one.
    @Override
    public Iterator<E> iterator() {
        return new ArrayList<>(items()).iterator();
    }

    @Override
    public E get(int location) {
        return items().get(location);
    }

    @Override
    public int size() {
        return items().size();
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
        return new RealmQuery<>(null, new ArrayList<>(items()));
    }

    public Flowable<RealmResults<E>> asFlowable() {
        // Emits these results once and completes, unlike Realm, whose Flowable emits again each
        // time the results change.
        return Flowable.just(this);
    }

    @Override
    public boolean deleteAllFromRealm() {
        List<E> current = new ArrayList<>(items());
        for (E item : current) {
            ((RealmObject) item).deleteFromRealm();
        }
        items.removeAll(current);
        return !current.isEmpty();
    }

    public boolean deleteFirstFromRealm() {
        return deleteAt(0);
    }

    public boolean deleteLastFromRealm() {
        return deleteAt(size() - 1);
    }

    public void deleteFromRealm(int location) {
        ((RealmObject) items().get(location)).deleteFromRealm();
        items.remove(location);
    }

    private boolean deleteAt(int location) {
        if (location < 0 || location >= size()) {
            return false;
        }
        deleteFromRealm(location);
        return true;
    }
}

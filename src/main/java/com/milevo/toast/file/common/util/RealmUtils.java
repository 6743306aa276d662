package com.milevo.toast.file.common.util;

import androidx.annotation.Nullable;

import com.pridalio.android.toastappbase.log.BaseLog;

import io.realm.Realm;
import io.realm.RealmCollection;
import io.realm.RealmObject;
import io.realm.RealmResults;

public class RealmUtils {
    /**
     * Runs {@link io.realm.Realm#cancelTransaction()}
     * and cleanly handles any exceptions.
     * JVM resources from the realm db connection will still be cleaned up.
     */
    public static void cancelTransactionQuietly(Realm realm) {
        try {
            // cancelTransaction() is called only when isInTransaction() is true; a null argument goes straight to the close
            // below.
            if (realm != null && realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        } catch (Throwable e) {
            BaseLog.d("Realm.Transaction.cancelTransactionQuietly: " + e);
        } finally {
            // Runs even when isInTransaction() is false or cancelTransaction() throws, so the instance is always closed and
            // must not be used after this call.
            IoUtils.closeQuietly(realm);
        }
    }

    public static Realm getDefaultInstance() {
        Realm realmInstance = null;
        try {
            // Any failure is logged and turned into a null return, so every caller must null-check
            // the result.
            realmInstance = Realm.getDefaultInstance();
        } catch (Throwable e) {
            BaseLog.d("Realm.getDefaultInstance: " + e);
        }
        return realmInstance;
    }

    public static <T extends RealmObject> T getFirstOrNull(RealmResults<T> realmList) {
        if (!isNullOrEmpty(realmList)) {
            // Unlike getValidAt, the first element is returned without an isValid() check.
            return realmList.get(0);
        }
        return null;
    }

    /**
     * {@link ArrayList#get(int)} 처럼, list에서 index request로 object를 가져오는 부분에 대해서 보호하기 위해 만든 method.
     * list에서 가져온 object는 {@link io.realm.RealmObject#isValid()} state여야 한다는 것도 포함한다.
     *
     * <p/>
     *
     * object가 {@code null}일 수도 있다는 경우를 명시적으로 인지하게 하기 위해,
     * NonNull annotation context에서는 아래처럼 검사하는게 좋다. (Plugin을 같이 쓸 때)
     * <pre>
     *     NonNullObject nonNullObject = RealmUtils.getValidAt(list, i);
     *     if (nonNullObject != null) {
     *         // do your job...
     *     }
     * </pre>
     *
     * @param list  {@link RealmResults<T>}
     * @param index target index
     */
    @Nullable
    public static <T extends RealmObject> T getValidAt(RealmResults<T> list, int index) {
        T obj = null;
        // A negative or out-of-range index gives null instead of throwing.
        if (isValidList(list) && (index >= 0 && index < list.size())) {
            obj = list.get(index);
        }
        // Also null when the element exists but no longer reports isValid().
        return (obj == null || !obj.isValid()) ? null : obj;
    }

    public static <T extends RealmObject> boolean isNullOrEmpty(RealmResults<T> list) {
        // A list that fails isValidList counts as empty, so isEmpty() is only called on a list
        // that passed it.
        return !isValidList(list) || list.isEmpty();
    }

    public static <T extends RealmObject> boolean isLoaded(RealmCollection<T> results) {
        return results != null && results.isLoaded();
    }

    public static boolean isValidObject(RealmObject obj) {
        return obj != null && obj.isValid();
    }

    /**
     * List 가 not null 이고 {@link RealmResults#isValid()} 인지 확인한다.
     *
     * @see RealmResults#isValid()
     */
    public static <T extends RealmObject> boolean isValidList(RealmResults<T> list) {
        return list != null && list.isValid();
    }
}

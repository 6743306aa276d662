/*
 * Creates a ListLiveData and sets it to loading before handing it to the subclass's onInitialize,
 * which starts the load. setValue means construction must happen on the main thread. onInitialize
 * runs inside this constructor, before any subclass field initializers.
 */
package com.milevo.toast.file.repository;

import java.util.List;

public abstract class ListLiveDataHolder<T extends List<E>, E> {

    private final ListLiveData<T, E> listLiveData;

    public ListLiveDataHolder(Class<E> elementClass) {
        listLiveData = new ListLiveData<>(elementClass);
        listLiveData.setValue(Resource.loading(null));
        dispatchInitial();
    }

    private void dispatchInitial() {
        onInitialize(listLiveData);
    }

    public final ListLiveData<T, E> getListLiveData() {
        return listLiveData;
    }

    protected abstract void onInitialize(ListLiveData<T, E> data);
}

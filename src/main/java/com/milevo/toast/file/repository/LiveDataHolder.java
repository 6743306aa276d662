/*
 * The single-object counterpart of ListLiveDataHolder. It sets the ResourceLiveData to loading on
 * the main thread, then passes it to onInitialize, which runs before the subclass's own fields are
 * initialized.
 */
package com.milevo.toast.file.repository;

public abstract class LiveDataHolder<T> {

    private final ResourceLiveData<T> liveData;

    public LiveDataHolder(Class<T> elementClass) {
        liveData = new ResourceLiveData<>(elementClass);
        liveData.setValue(Resource.loading(null));
        dispatchInitial();
    }

    private void dispatchInitial() {
        onInitialize(liveData);
    }

    public final ResourceLiveData<T> getLiveData() {
        return liveData;
    }

    protected abstract void onInitialize(ResourceLiveData<T> data);


}

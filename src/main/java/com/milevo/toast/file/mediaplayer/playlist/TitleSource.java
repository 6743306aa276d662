/*
 * Exposes the title LiveData that MediaSessionWrapper posts to.
 */
package com.milevo.toast.file.mediaplayer.playlist;

import androidx.lifecycle.LiveData;

public interface TitleSource {

    LiveData<CharSequence> getTitleLiveData();

}

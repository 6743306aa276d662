/* Stand-in for ExoPlayer 2.11 (not served here): keeps the playlist and play state, decodes no sound. */
package com.google.android.exoplayer2.source;

import android.os.Handler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** An ordered, editable list of media sources; a player that prepared it hears of every edit. */
public class ConcatenatingMediaSource implements MediaSource {
    private final List<MediaSource> sources = new ArrayList<>();
    private Runnable changeListener;

    public ConcatenatingMediaSource(MediaSource... mediaSources) {
        for (MediaSource source : mediaSources) {
            sources.add(source);
        }
    }

    public void setChangeListener(Runnable changeListener) {
        this.changeListener = changeListener;
    }

    @Override
    public Object getTag() {
        return null;
    }

    public synchronized List<Object> getTags() {
        List<Object> tags = new ArrayList<>();
        for (MediaSource source : sources) {
            tags.add(source.getTag());
        }
        return tags;
    }

    public synchronized int getSize() {
        return sources.size();
    }

    public synchronized MediaSource getMediaSource(int index) {
        return sources.get(index);
    }

    public void addMediaSource(MediaSource mediaSource) {
        addMediaSources(getSize(), java.util.Collections.singletonList(mediaSource), null, null);
    }

    public void addMediaSource(int index, MediaSource mediaSource) {
        addMediaSources(index, java.util.Collections.singletonList(mediaSource), null, null);
    }

    public void addMediaSources(Collection<MediaSource> mediaSources) {
        addMediaSources(getSize(), mediaSources, null, null);
    }

    public void addMediaSources(Collection<MediaSource> mediaSources, Handler handler, Runnable onCompletionAction) {
        addMediaSources(getSize(), mediaSources, handler, onCompletionAction);
    }

    public void addMediaSources(int index, Collection<MediaSource> mediaSources, Handler handler, Runnable onCompletionAction) {
        synchronized (this) {
            sources.addAll(index, mediaSources);
        }
        changed(handler, onCompletionAction);
    }

    public void removeMediaSource(int index) {
        removeMediaSourceRange(index, index + 1, null, null);
    }

    public void removeMediaSourceRange(int fromIndex, int toIndex) {
        removeMediaSourceRange(fromIndex, toIndex, null, null);
    }

    public void removeMediaSourceRange(int fromIndex, int toIndex, Handler handler, Runnable onCompletionAction) {
        synchronized (this) {
            sources.subList(fromIndex, toIndex).clear();
        }
        changed(handler, onCompletionAction);
    }

    public void clear(Handler handler, Runnable onCompletionAction) {
        removeMediaSourceRange(0, getSize(), handler, onCompletionAction);
    }

    private void changed(Handler handler, Runnable onCompletionAction) {
        if (changeListener != null) {
            // The listener runs on the caller's thread right after each edit; the library has no
            // such hook.
            changeListener.run();
        }
        if (onCompletionAction == null) {
            return;
        }
        // With no handler the action runs at once, where the library rejects that pairing; with a
        // handler it is posted right after the list edit, not once a player has applied it.
        if (handler != null) {
            handler.post(onCompletionAction);
        } else {
            onCompletionAction.run();
        }
    }
}

/*
 * Abstract set of hooks that receive an intent result through ResultCallback2, a reader location,
 * a session state, and serializable data and timestamps tagged by key.
 */
package com.ralvavan.dp.reader.engine;

import android.content.Intent;

import com.ralvavan.dp.reader.model.locations.ReaderLocation;

import java.io.Serializable;

public abstract class ReaderCallback {

    /**
     * Delivers either a result value or the exception that prevented it.
     */
    public interface ResultCallback2<T> {

        void onResult(T intent);

        void onError(Exception ex);
    }

    public enum ReaderKind {

        COMICS_SCREEN(1), COMICS_ANIME(2), MAGAZINES(3);

        private int _type;

        private ReaderKind(int type) {
            _type = type;
        }
    }

    public abstract void onIntentResult(ResultCallback2<Intent> callback);

    public abstract void onLocation(ReaderLocation location);

    public abstract void onSessionState(ReaderSessionState sessionState);

    public abstract void onSerializableData(String key, Serializable data);

    public abstract void onTimestamp(String key, long time);

}

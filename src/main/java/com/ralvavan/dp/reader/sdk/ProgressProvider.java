package com.ralvavan.dp.reader.sdk;

/**
 * Reader component whose listeners receive a progress value together with two memory figures.
 */
public interface ProgressProvider extends ReaderComponent {

    void removeListener(ProgressListener listener);

    void addListener(ProgressListener listener);

    public interface ProgressListener {

        void onProgress(float progress, long totalMemory, long maxMemory);
    }
}

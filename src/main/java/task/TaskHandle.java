package task;

import android.app.Activity;

import app.support.QuestionCallback;

import com.ralvavan.utils.service.error.ConnectionError;

import java.util.HashMap;

/**
 * A running "read this issue" job of a deep link: it gets the issue ready for the reader and tells
 * its listener how that goes.
 */
public interface TaskHandle {

    /**
     * Reports of the job. The int arguments carry the job's flags (4: the issue is fully
     * downloaded).
     */
    interface TaskListener {
        void onError(ConnectionError error);

        void onTimeout();

        void onSuccess(int flags);

        void onProgress(int progress);

        void onComplete(int flags);

        void onFinished(int flags);

        void onCancel();
    }

    /**
     * Starts on the issue, with the reader location to open at, the job's flags and the callback
     * that asks the user questions on the way.
     */
    void start(Activity activity, String issueId, HashMap<String, Object> location, int flags, QuestionCallback callback);

    void cancel();
}

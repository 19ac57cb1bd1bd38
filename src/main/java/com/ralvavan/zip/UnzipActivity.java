/*
 * Runs one archive extraction in the foreground and hands its outcome back to the launching
 * activity. Paths and the keep flag come from the start intent's extras. The screen shows a
 * progress bar and a cancel button while a wake lock is held and an UnzipTask runs. The task
 * reports through five listener fields: start turns the bar into a 0–100 percentage scale and
 * progress updates it. Complete, exception and cancel each release the wake lock, set the activity
 * result and finish.
 */
package com.ralvavan.zip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import res.LayoutRes;
import app.res.StringResources;
import res.IdRes;

import com.ralvavan.events.EventArgs;
import com.ralvavan.events.GenericEvent;
import com.ralvavan.events.SimpleEvent;
import com.ralvavan.tasks.SimpleProgress;
import com.ralvavan.utils.WakeLockManager;

import unzip.UnzipTask;

public class UnzipActivity extends Activity implements View.OnClickListener
{
    /**
     * Read from the extras "ZipPath" and "targetPath"; on success they are returned as
     * "ZipPathResult" and "result".
     */
    private String zipPath;
    private String targetPath;
    /**
     * Passed as the last UnzipTask argument; false when the extra is absent.
     */
    private boolean keepTarget;
    /**
     * Kept so the cancel button can reach the running task.
     */
    private UnzipTask unzipTask;

    private ProgressBar progressBar;
    private TextView statusText;
    /**
     * True from acquisition in onCreate until the first releaseWakeLock call, so the lock is
     * released at most once.
     */
    private boolean wakeLockHeld;

    /**
     * The flag is cleared before releasing, so a terminal listener followed by onDestroy releases
     * only once.
     */
    private void releaseWakeLock()
    {
        if (wakeLockHeld)
        {
            wakeLockHeld = false;
            WakeLockManager.getInstance(getApplicationContext()).releaseWakeLock();
        }
    }

    /**
     * Creates the layout of this activity.
     */
    private void createLayout()
    {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; setContentView attaches it below.
        LinearLayout main = (LinearLayout) inflater.inflate(LayoutRes.unzipLayout, null);
        progressBar = (ProgressBar) main.findViewById(IdRes.progressBar);

        // Stays indeterminate until the task's start event gives it a known scale.
        progressBar.setIndeterminate(true);

        statusText = (TextView) main.findViewById(IdRes.statusText);
        statusText.setText(" ");

        ((Button) main.findViewById(IdRes.cancelButton)).setOnClickListener(this);

        setContentView(main);
    }

    @Override
    public void onClick(final View view)
    {
        // Only a view whose tag reads "cancel" triggers cancellation.
        String cancel = "cancel";

        if (view.getTag().toString().contentEquals(cancel))
        {
            // Disabled first so a second tap cannot cancel the task twice.
            view.setEnabled(false);
            unzipTask.cancel(true);
        }
    }

    /**
     * Switches the bar to a determinate 0–100 scale to match the percentage carried by
     * SimpleProgress events.
     */
    private SimpleEvent onStartListener = new SimpleEvent()
    {
        @Override
        public void performed(Object sender)
        {
            progressBar.setIndeterminate(false);
            progressBar.setMax(100);
            statusText.setText("0 %");
        }
    };

    /**
     * Updates are posted to the UI thread so progress events raised off it can still touch the
     * views. The bar gets the value's intValue, while the text shows the value's own string form.
     */
    private GenericEvent<SimpleProgress> onProgressListener = new GenericEvent<SimpleProgress>()
    {
        @Override
        public void performed(final Object sender, final EventArgs<SimpleProgress> args)
        {
            UnzipActivity.this.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    progressBar.setProgress(args.getValue().getProgress().intValue());
                    statusText.setText(args.getValue().getProgress() + " %");
                }
            });
        }
    };

    /**
     * Success path: RESULT_OK carries the target path under "result" and the archive path under
     * "ZipPathResult".
     */
    private GenericEvent<String> onCompleteListener = new GenericEvent<String>()
    {
        @Override
        public void performed(Object sender, EventArgs<String> values)
        {
            releaseWakeLock();
            Intent resultIntent = new Intent();
            resultIntent.putExtra("result", targetPath);
            resultIntent.putExtra("ZipPathResult", zipPath);
            setResult(RESULT_OK, resultIntent);
            finish();
        }
    };

    /**
     * Failure path: RESULT_CANCELED with the exception message under "ResultError", so the caller
     * can tell an error from a plain cancel by that extra.
     */
    private GenericEvent<Exception> onExceptionListener = new GenericEvent<Exception>()
    {
        public void performed(Object sender, final EventArgs<Exception> exception)
        {
            UnzipActivity.this.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    releaseWakeLock();
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("ResultError", exception.getValue().getMessage());
                    setResult(RESULT_CANCELED, resultIntent);
                    finish();
                }
            });
        }
    };

    /**
     * Cancel path: RESULT_CANCELED with no data.
     */
    private SimpleEvent onCancelListener = new SimpleEvent()
    {
        @Override
        public void performed(Object sender)
        {
            UnzipActivity.this.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    releaseWakeLock();
                    setResult(RESULT_CANCELED);
                    finish();
                }
            });
        }
    };

    @Override
    protected void onDestroy()
    {
        // Covers an activity destroyed before any terminal event arrives.
        releaseWakeLock();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setTitle(StringResources.unzipTitle);

        Bundle extras = getIntent().getExtras();

        // The intent must carry extras; getExtras would otherwise give null here.
        this.zipPath = extras.getString("ZipPath");
        this.targetPath = extras.getString("targetPath");
        this.keepTarget = extras.getBoolean("keepTarget", false);

        createLayout();

        // not to let the CPU turn off while doing the process
        WakeLockManager.getInstance(getApplicationContext()).acquireWakeLock();
        // Set right after acquiring, so every later releaseWakeLock pairs with this acquisition.
        wakeLockHeld = true;

        // create the unzip task
        unzipTask = new UnzipTask(getApplicationContext(), zipPath, targetPath, false, keepTarget);
        // The listeners live in fields and stay reachable as long as the activity does. They are
        // all added before execute, so the task's first events have somewhere to go.
        unzipTask.addWeakCancelListener(onCancelListener);
        unzipTask.addWeakExceptionListener(onExceptionListener);
        unzipTask.addWeakStartListener(onStartListener);
        unzipTask.addWeakProgressListener(onProgressListener);
        unzipTask.addWeakCompleteListener(onCompleteListener);
        // launch the unzip task
        unzipTask.execute();

    }
}

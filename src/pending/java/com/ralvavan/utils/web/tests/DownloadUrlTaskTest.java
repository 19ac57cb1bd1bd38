/*
 * Instrumentation tests for DownloadUrlTask, which downloads a fixed URL into a file in the app's
 * cache directory. setUp deletes any leftover file, resets three flags and builds a fresh task
 * with four listeners. Three listeners set a flag when completion, cancellation or progress is
 * reported, and the fourth fails the test on any reported exception. Each test starts the task,
 * waits for it, pauses briefly and then checks the flags and the file.
 */
package com.ralvavan.utils.web.tests;

import android.test.InstrumentationTestCase;
import android.util.Log;

import com.ralvavan.events.EventArgs;
import com.ralvavan.events.GenericEvent;
import com.ralvavan.events.SimpleEvent;
import com.ralvavan.tasks.SimpleProgress;
import com.ralvavan.utils.web.DownloadUrlTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicBoolean;

import junit.framework.Assert;

public class DownloadUrlTaskTest extends InstrumentationTestCase {

	private DownloadUrlTask _task;
	
	/**
	 * The flags are atomic so that a value set inside a listener callback is seen by the test
	 * thread that asserts on it.
	 */
	private AtomicBoolean _completeListenerCalled;
	private AtomicBoolean _progressListenerCalled;
	private AtomicBoolean _cancelListenerCalled;

	private String _destPath;
	private File _destFile;

	/** Strong references to the listeners, which the task only holds weakly. */
	private final List<Object> _listeners = new ArrayList<Object>();

	/**
	 * Returns its argument unchanged, so a listener can be kept alive inline inside its add call.
	 */
	private <T> T keep(T listener) {
		_listeners.add(listener);
		return listener;
	}

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		_destPath = getInstrumentation().getContext().getCacheDir().toString() + File.separator + "toto.zave";
		_destFile = new File(_destPath);
		// Removing the file first means the exists() check in testDownload can only pass if this
		// run wrote it.
		if(_destFile.exists()){
			_destFile.delete();
		}
		_completeListenerCalled = new AtomicBoolean(false);
		_progressListenerCalled = new AtomicBoolean(false);
		_cancelListenerCalled = new AtomicBoolean(false);
		_task = new DownloadUrlTask(getInstrumentation().getContext(),URL,_destPath);
		// The listeners are registered as weak, so the test keeps strong references to them
		// for the duration of the test.
		_task.addWeakCompleteListener(keep(new GenericEvent<String>() {
			
			@Override
			public void performed(Object sender, EventArgs<String> args) {
				Log.e("Test", "Complete");
				_completeListenerCalled.set(true);
			}
		}));
		
		_task.addWeakCancelListener(keep(new SimpleEvent() {
			
			@Override
			public void performed(Object sender) {
				Log.e("Test", "Canceled");
				_cancelListenerCalled.set(true);

			}
		}));
		
		_task.addWeakProgressListener(keep(new GenericEvent<SimpleProgress>() {
			
			@Override
			public void performed(Object sender, EventArgs<SimpleProgress> args) {
				Log.e("Test", "Progress: " + args.a().getProgress());
				_progressListenerCalled.set(true);
				
			}
		}));
		
		_task.addWeakExceptionListener(keep(new GenericEvent<Exception>() {
			
			@Override
			public void performed(Object sender, EventArgs<Exception> args) {
				args.a().printStackTrace();
				// Any exception the task reports fails the test.
				Assert.assertTrue(false);
			}
		}));
	}
		
	private final String URL = "http://data.files.example/httpapi/file/FILE_ID_PLACEHOLDER/complete.zave";

	public void testDownload() throws Exception {

		_task.execute();
		_task.get();
		// The pause lets listener callbacks that arrive after get() returns set their flags before
		// the asserts.
		Thread.sleep(500);
		
		assertTrue(_progressListenerCalled.get());
		assertTrue(_completeListenerCalled.get());
		assertTrue(_destFile.exists());
	
	}
	
	public void testCancelDownload() throws Exception {

		_task.execute();
		// The five-second wait lets the download get under way before cancel(true) interrupts it.
		Thread.sleep(5000);
		_task.cancel(true);
		try {
			_task.get();
		}
		catch (CancellationException e) {
			//OK
		}
		Thread.sleep(500);

		assertTrue(_cancelListenerCalled.get());

	}
}

package com.ralvavan.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralvavan.events.EventArgs;
import com.ralvavan.events.GenericEvent;
import com.ralvavan.events.SimpleEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * A presenter shows on its view the state of the task it is given.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskPresenterTest {

    static class Failing extends Task<String, Integer, Integer> {
        Failing() {
            super("x");
        }

        @Override
        protected Integer process(String text) throws Exception {
            throw new IllegalStateException("broken " + text);
        }
    }

    static class Waiting extends Task<String, Integer, Integer> {
        Waiting() {
            super("y");
        }

        @Override
        protected Integer process(String text) {
            return 0;
        }
    }

    /** Records what the presenter shows. */
    static class StatusView implements ITaskView<Integer> {
        final List<String> shown = new ArrayList<>();

        @Override
        public void setStatus(TaskStatus status) {
            shown.add(status.name());
        }

        @Override
        public void setErrorMessage(String errorMessage) {
            shown.add(errorMessage);
        }

        @Override
        public void setProgress(Integer progress) {
            shown.add("progress " + progress);
        }

        @Override
        public void setProgress(GlobalProgress progress) {
            shown.add("global progress");
        }

        @Override
        public void setCancelListener(SimpleEvent event) {
        }

        @Override
        public void setTaskId(Long id) {
        }

        @Override
        public void setPresenter(Object presenter) {
        }
    }

    private final List<Exception> failures = new ArrayList<>();
    // listeners are held weakly by the tasks: the test keeps them, and the presenter that holds its own
    private TaskPresenter<Integer, StatusView> presenter;
    private final GenericEvent<Exception> onFailure = new GenericEvent<Exception>() {
        @Override
        public void performed(Object sender, EventArgs<Exception> args) {
            failures.add(args.getValue());
        }
    };

    @Test
    public void presenterGivenAnotherTaskNoLongerShowsTheFirst() throws Exception {
        Failing first = new Failing();
        first.addWeakExceptionListener(onFailure);
        StatusView view = new StatusView();
        presenter = new TaskPresenter<>(first, view);
        presenter.setModel(new Waiting());
        view.shown.clear();

        new TasksManager().post(first);
        long end = System.currentTimeMillis() + 10000;
        while (failures.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, failures.size());
        assertTrue(view.shown.toString(), view.shown.isEmpty());
    }
}

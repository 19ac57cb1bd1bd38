/*
 * Tests that tasks posted to a TasksManager run one after another, that a linked task receives the
 * result of the task it follows, and that a throwing task reports its exception while later tasks
 * still run. The listener fields only record what they hear. waitFor pumps the main looper until
 * those records show the awaited outcome.
 */
package com.ralvavan.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralvavan.events.EventArgs;
import com.ralvavan.events.EventArgs2;
import com.ralvavan.events.GenericEvent;
import com.ralvavan.events.GenericEvent2;
import com.ralvavan.events.SimpleEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Tasks queued in a TasksManager run one after the other, linked tasks hand their result on, and
 * listeners hear of each change.
 */
@RunWith(RobolectricTestRunner.class)
public class TasksManagerTest {

    /**
     * The input is set through the constructor and process returns its length, so "magazine" gives
     * 8 and "abc" gives 3.
     */
    static class Length extends Task<String, Void, Integer> {
        Length(String text) {
            super(text);
        }

        @Override
        protected Integer process(String text) {
            return text.length();
        }
    }

    /**
     * Has no constructor argument: it gets its input only as the result of the task linked before
     * it, and doubles it, so 8 becomes 16.
     */
    static class Twice extends Task<Integer, Void, Integer> {
        @Override
        protected Integer process(Integer value) {
            return value * 2;
        }
    }

    /**
     * process always throws with the constructor's "x" in the message, so the exception listener
     * should receive "broken x".
     */
    static class Failing extends Task<String, Void, Integer> {
        Failing() {
            super("x");
        }

        @Override
        protected Integer process(String text) throws Exception {
            throw new IllegalStateException("broken " + text);
        }
    }

    // listeners are held weakly by the tasks: the test keeps them
    private final List<Integer> results = new ArrayList<>();
    private final List<String> changes = new ArrayList<>();
    private final List<Exception> failures = new ArrayList<>();
    /**
     * Raised by the all-tasks-completed listener; the first test waits for it to be above zero.
     */
    private int allCompleted;

    private final GenericEvent<Integer> onResult = new GenericEvent<Integer>() {
        @Override
        public void performed(Object sender, EventArgs<Integer> args) {
            results.add(args.getValue());
        }
    };
    private final GenericEvent2<ChangeType, Task<?, ?, ?>> onChange = new GenericEvent2<ChangeType, Task<?, ?, ?>>() {
        @Override
        public void performed(Object sender, EventArgs2<ChangeType, Task<?, ?, ?>> args) {
            changes.add(args.getFirst().name());
        }
    };
    private final GenericEvent<Exception> onFailure = new GenericEvent<Exception>() {
        @Override
        public void performed(Object sender, EventArgs<Exception> args) {
            failures.add(args.getValue());
        }
    };
    private final SimpleEvent onAllCompleted = new SimpleEvent() {
        @Override
        public void performed(Object sender) {
            allCompleted++;
        }
    };

    /**
     * Polls done for up to 10 seconds, idling the main looper each turn so anything posted to it
     * runs, then sleeping 10 ms to give other threads time. On timeout it returns quietly, and the
     * asserts that follow fail instead. The last idle runs whatever was posted after the final
     * check.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void linkedTasksRunInTurnAndHandOnTheirResult() throws Exception {
        TasksManager manager = new TasksManager();
        manager.addWeakChangeEventListener(onChange);
        manager.addWeakAllTasksCompletedListener(onAllCompleted);

        Length first = new Length("magazine");
        Twice second = new Twice();
        second.addWeakCompleteListener(onResult);
        first.linkedTo(second);
        Length other = new Length("abc");
        other.addWeakCompleteListener(onResult);

        manager.post(first);
        manager.post(other);
        // 16 must arrive before 3 because other was posted after first, whose chain includes
        // second.
        waitFor(() -> results.size() == 2 && allCompleted > 0);

        assertEquals(Integer.valueOf(16), results.get(0));
        assertEquals(Integer.valueOf(3), results.get(1));
        // Each post adds one task, so the first two changes are additions; a REMOVED change and
        // the empty task list show that finished tasks leave the manager.
        assertEquals("ADDED", changes.get(0));
        assertEquals("ADDED", changes.get(1));
        assertTrue(changes.contains("REMOVED"));
        assertTrue(manager.getTasks().isEmpty());
    }

    @Test
    public void failureReachesTheListenersAndTheQueueMovesOn() throws Exception {
        TasksManager manager = new TasksManager();
        Failing failing = new Failing();
        failing.addWeakExceptionListener(onFailure);
        Length next = new Length("four");
        next.addWeakCompleteListener(onResult);

        manager.post(failing);
        manager.post(next);
        // next is posted after failing, so its result of 4 shows the queue went on past the
        // exception.
        waitFor(() -> !failures.isEmpty() && !results.isEmpty());

        assertEquals("broken x", failures.get(0).getMessage());
        assertEquals(Integer.valueOf(4), results.get(0));
    }
}

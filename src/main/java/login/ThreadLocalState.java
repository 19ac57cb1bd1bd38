/*
 * Keeps one ThreadState per thread, with a depth counter and an item list, behind a static enabled
 * flag.
 */
package login;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class ThreadLocalState {

    public static boolean enabled = false;

    private static ThreadLocal<ThreadState> threadState = new ThreadLocal<ThreadState>() {

        @Override
        protected ThreadState initialValue() {
            // Each thread gets its own fresh state on first access: depth 0 and an empty list.
            return new ThreadState();
        }
    };

    private static class ThreadState {

        int depth = 0;
        List<Object> items = new ArrayList<>();
    }
}

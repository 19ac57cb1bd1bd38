/*
 * Tests the object pools' capacity and double-release rules. A release past capacity returns
 * false, acquire hands back the pooled instance and then null, and releasing an instance already
 * in the pool throws IllegalStateException.
 */
package app.util.pool;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BoundedObjectPoolTest {

    @Test
    public void handsBackTheLastReleasedInstanceAndDropsWhenFull() {
        // With capacity 1, the first release fills the pool, so the second builder is refused and
        // dropped.
        SynchronizedObjectPool<StringBuilder> pool = new SynchronizedObjectPool<>(1);
        StringBuilder first = new StringBuilder();
        assertTrue(pool.release(first));
        assertFalse(pool.release(new StringBuilder()));
        assertSame(first, pool.acquire());
        assertNull(pool.acquire());
    }

    @Test(expected = IllegalStateException.class)
    public void releasingAnInstanceTwiceThrows() {
        BoundedObjectPool<Object> pool = new BoundedObjectPool<>(2);
        Object instance = new Object();
        pool.release(instance);
        pool.release(instance);
    }
}

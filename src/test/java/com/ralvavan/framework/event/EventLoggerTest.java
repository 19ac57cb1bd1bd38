package com.ralvavan.framework.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralvavan.utils.Logger;
import com.ralvavan.utils.LoggerInterface;
import com.ralvavan.utils.ServiceLocator;
import com.ralvavan.utils.square.BusProviderInterface;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Logging through Logger reaches the app's bus as EventLog events once EventLogger is the
 * registered logger, filtered by the global level.
 */
@RunWith(RobolectricTestRunner.class)
public class EventLoggerTest {

    private final List<Object> posted = new ArrayList<>();

    private final BusProviderInterface bus = new BusProviderInterface() {
        @Override
        public void post(Object event) {
            posted.add(event);
        }

        @Override
        public void register(Object object) {
        }

        @Override
        public void unregister(Object object) {
        }
    };

    @After
    public void unregister() {
        ServiceLocator.getInstance().register(LoggerInterface.class, (LoggerInterface) null);
        ServiceLocator.getInstance().register(BusProviderInterface.class, (BusProviderInterface) null);
    }

    @Test
    public void loggedMessagesArePostedFromTheGlobalLevelUp() {
        ServiceLocator.getInstance().register(BusProviderInterface.class, bus);
        ServiceLocator.getInstance().register(LoggerInterface.class, new EventLogger());
        EventLog.setGlobalLevel(EventLog.LEVEL_WARN);

        Logger.getInstance().log(LoggerInterface.Priority.ERROR, "Test", "broken", new RuntimeException());
        Logger.getInstance().log(LoggerInterface.Priority.WARN, "Test", "careful");
        Logger.getInstance().log(LoggerInterface.Priority.DEBUG, "Test", "detail");

        assertEquals(2, posted.size());
        assertTrue(posted.get(0) instanceof EventLog);
    }

    @Test
    public void withoutRegisteredLoggerNothingReachesTheBus() {
        ServiceLocator.getInstance().register(BusProviderInterface.class, bus);
        EventLog.setGlobalLevel(EventLog.LEVEL_ALL);

        Logger.getInstance().log(LoggerInterface.Priority.ERROR, "Test", "to the console only");

        assertEquals(0, posted.size());
    }
}

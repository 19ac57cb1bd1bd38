/*
 * Base type for application events, adding nothing to BaseEvent.
 */
package app.event;

import eventbus.BaseEvent;

public class AppEvent extends BaseEvent {

    public AppEvent() {
        super();
    }
}

/*
 * Posts EventBase messages to greenrobot's default EventBus, which delivers them to its registered
 * subscribers.
 */
package com.kcode.lib.event;

import org.greenrobot.eventbus.EventBus;

public class EventBusManager {
    public static void sendEvent(EventBase event) {
        EventBus.getDefault().post(event);
    }
}

package com.telraria.huntsman.event;

/**
 * Special annotation for EventBus
 */
public @interface EventBusReceiver {
}

package com.belnetia.control.mode;

/**
 * Message posted on RxBus: a type code (see RxBusConstant) and its data.
 */
public class Event {
    private int eventType;
    private Object eventData;

    public Event(int eventType, Object eventData) {
        this.eventType = eventType;
        this.eventData = eventData;
    }

    public int getEventType() {
        return eventType;
    }

    public Object getEventData() {
        return eventData;
    }
}

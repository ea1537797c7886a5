package com.adventnet.nms.eventdb;

/** Holds the event that is handed to a CORBA event observer. */
class EventTieRefHolder
{
    private final Event event;

    private EventTieRefHolder(Event event)
    {
        this.event = event;
    }

    static EventTieRefHolder getTieRefHolder_Event(Event event)
    {
        return new EventTieRefHolder(event);
    }

    Event getTieRef()
    {
        return event;
    }
}

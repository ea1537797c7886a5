package com.adventnet.nms.eventdb;

/** An event as a caller hands it in (or as a filter of events): an Event that has no id yet. */
public class InputEvent extends Event
{
}

// Stand-in for the Maverick SSH library's com.maverick.events.EventListener (library not served;
// the program's SSH work goes through JSch): receives the events of an SSH connection.
package com.maverick.events;

public interface EventListener
{
	void processEvent(Event evt);
}

// Stand-in for the commercial SSH library's event listener (not served by Maven Central).
package com.maverick.events;

public interface EventListener {
	void processEvent(Event evt);
}

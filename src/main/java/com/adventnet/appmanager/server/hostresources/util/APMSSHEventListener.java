/*
 * Prints the attributes of each SSH event whose source is a TransportProtocol, and prints any
 * exception instead of throwing it.
 */
package com.adventnet.appmanager.server.hostresources.util;

import com.maverick.events.Event;
import com.maverick.events.EventListener;
import com.maverick.ssh2.TransportProtocol;

public class APMSSHEventListener implements EventListener{
    
    @Override
    public void processEvent(Event evt) {
        try {
            // Events from any other source are ignored.
            if (evt.getSource() != null && evt.getSource() instanceof TransportProtocol) {
                TransportProtocol transport = (TransportProtocol)evt.getSource();
                System.out.println(evt.getAllAttributes());
            }
        }
        catch (Exception ex) {
            System.out.println("Exception in APMSSHEventListener ::: "+ex);
        }
    }
    
}

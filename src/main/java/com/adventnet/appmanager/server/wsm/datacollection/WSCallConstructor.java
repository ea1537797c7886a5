/* Builds the calls of a web service monitor's operations; the collector keeps a reference for it but builds its
 * SOAP requests itself, so no call of it is needed. */
package com.adventnet.appmanager.server.wsm.datacollection;

public class WSCallConstructor {
}

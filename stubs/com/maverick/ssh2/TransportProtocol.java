// Stand-in for the Maverick SSH library's com.maverick.ssh2.TransportProtocol (library not served;
// the program's SSH work goes through JSch): the SSH transport that raises transport events. The
// program only tests an event's source against this type and calls none of its members.
package com.maverick.ssh2;

public class TransportProtocol
{
}

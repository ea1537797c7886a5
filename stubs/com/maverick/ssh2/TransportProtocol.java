// Stand-in for the commercial SSH library's SSH2 transport (not served by Maven Central). SSH
// sessions run on JSch here, which raises no such events; this type only lets listeners compile.
package com.maverick.ssh2;

public class TransportProtocol {
}

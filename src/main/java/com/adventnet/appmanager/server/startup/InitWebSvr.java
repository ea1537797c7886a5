/* Stand-in for the start of the web container that serves the client (Tomcat, a host program that is not rebuilt
 * here): it checks the container settings StartServer hands over (server.xml, context.xml, the home folder) and
 * reports that the web client is not started, so the rest of the server starts without it. */
package com.adventnet.appmanager.server.startup;

import java.io.File;

public class InitWebSvr {
    public static void main(String[] args) {
        for (int i = 0; args != null && i < args.length && i < 2; i++) {
            if (args[i] != null && !new File(args[i]).exists()) {
                System.out.println("InitWebSvr: " + args[i] + " not found");
            }
        }
        System.out.println("InitWebSvr: the web container is not part of this build; the web client is not started");
    }
}

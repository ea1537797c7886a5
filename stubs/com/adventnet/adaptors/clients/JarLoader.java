// Stand-in for the framework class com.adventnet.adaptors.clients.JarLoader.
package com.adventnet.adaptors.clients;

public class JarLoader {
}

// Stand-in for the framework's console output holder: cout is the server's standard output.
package com.adventnet.management.log;

import java.io.PrintStream;

public class SystemUtil
{
    public static PrintStream cout = System.out;
}

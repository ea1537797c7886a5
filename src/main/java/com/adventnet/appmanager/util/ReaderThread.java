package com.adventnet.appmanager.util;

import java.util.*;
import java.sql.*;
import java.io.*;

/** Reads a process's stream in a thread. */
public class ReaderThread
{
    public void start()
    {
        
    }

}

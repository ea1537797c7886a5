package com.adventnet.appmanager.util;

import java.util.*;
import java.sql.*;
import java.io.*;

/** Encrypts and decrypts files. */
public class FileEncryptUtil
{
    public static String decryptFile(String a)
    {
        return null;
    }

    public static void encryptFile(String a, String b)
    {
        
    }

    public static void generateIV()
    {
        
    }

}

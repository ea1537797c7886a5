package com.adventnet.appmanager.util;

import java.util.*;
import java.sql.*;
import java.io.*;

/** Encrypts and decrypts the passwords that the product stores. */
public class AMEncryption
{
    public static String decrypt(String a)
    {
        return null;
    }

    public static String encrypt(String a)
    {
        return null;
    }

    public static String encryptStringWithTempKey(String a)
    {
        return null;
    }

}

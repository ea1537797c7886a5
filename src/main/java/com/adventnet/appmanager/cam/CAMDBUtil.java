package com.adventnet.appmanager.cam;

import java.util.*;
import java.sql.*;
import java.io.*;

/** Database helpers for the custom application monitors (CAM) data. */
public class CAMDBUtil
{
    public static void deleteAttributesOfResource(int a)
    {
        
    }

}

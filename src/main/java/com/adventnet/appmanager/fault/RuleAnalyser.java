package com.adventnet.appmanager.fault;

import java.util.*;
import java.sql.*;
import java.io.*;

/** Evaluates the health rules of a resource's attributes. */
public class RuleAnalyser
{
    public static Object dependentGrpValue;
}

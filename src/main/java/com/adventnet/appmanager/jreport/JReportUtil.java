package com.adventnet.appmanager.jreport;

import java.util.*;
import java.sql.*;
import java.io.*;
import javax.swing.table.DefaultTableModel;
import net.sf.jasperreports.engine.JasperPrint;

/** Report helpers. */
public class JReportUtil
{
    public static JasperPrint getReport(Map a, Object b, DefaultTableModel c, Object[][] d, int e)
    {
        return null;
    }

}

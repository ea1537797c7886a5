package com.calvodex.appmanager.mssql;

public class MSSQLUtil {
}

package com.calvodex.appmanager.pgsql;

public class PgSQLUtil {
}

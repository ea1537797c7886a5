package com.calvodex.appmanager.migration.topgsql;

public class CreateTables {
}

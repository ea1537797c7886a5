package com.calvodex.appmanager.migration.util;

public class MigrationConstants {
}

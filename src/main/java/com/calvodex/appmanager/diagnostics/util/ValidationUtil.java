package com.calvodex.appmanager.diagnostics.util;

public class ValidationUtil {
}

package com.calvodex.it360.util;

public class RebrandUtil {
}

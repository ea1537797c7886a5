package com.calvodex.appmanager.vservers.util;

public class MathUtil {
}

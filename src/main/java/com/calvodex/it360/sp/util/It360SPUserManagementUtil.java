package com.calvodex.it360.sp.util;

public class It360SPUserManagementUtil {
}

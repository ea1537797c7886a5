package com.calvodex.eum.adm.util;

public class JDBCUrl {
}

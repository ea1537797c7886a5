package com.calvodex.eum.util;

public class URLDatacollectorUtil {
}

package com.calvodex.eum.util;

public class HTTPUtil {
}

package com.calvodex.eum.windowsazure.utils;

public class XmlUtil {
}

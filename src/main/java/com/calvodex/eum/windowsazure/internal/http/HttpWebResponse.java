package com.calvodex.eum.windowsazure.internal.http;

public class HttpWebResponse {
}

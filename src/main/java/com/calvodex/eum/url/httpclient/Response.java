package com.calvodex.eum.url.httpclient;

public class Response {
}

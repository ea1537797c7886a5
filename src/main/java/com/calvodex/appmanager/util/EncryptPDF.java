package com.calvodex.appmanager.util;

public class EncryptPDF {
}

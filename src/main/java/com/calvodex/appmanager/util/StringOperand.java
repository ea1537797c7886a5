package com.calvodex.appmanager.util;

public enum StringOperand {
    ;
}

package com.calvodex.eum.util;

public class Util {
}

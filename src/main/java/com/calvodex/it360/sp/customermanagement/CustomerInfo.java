package com.calvodex.it360.sp.customermanagement;

public class CustomerInfo {
}

// Stand-in for the framework class com.adventnet.iam.security.UploadedFileItem.
package com.adventnet.iam.security;

public class UploadedFileItem {
}

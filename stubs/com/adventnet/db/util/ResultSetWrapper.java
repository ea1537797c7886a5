// Stand-in for the framework class com.adventnet.db.util.ResultSetWrapper.
package com.adventnet.db.util;

public class ResultSetWrapper {
}

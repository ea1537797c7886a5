// Stand-in for the framework class com.adventnet.nms.appln.hostresource.datacollection.common.model.SearchObject.
package com.adventnet.nms.appln.hostresource.datacollection.common.model;

public class SearchObject {
}

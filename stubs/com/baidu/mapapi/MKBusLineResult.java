// Stand-in for the Baidu map SDK: a search result type that the app only names in its search listener.
package com.baidu.mapapi;

public class MKBusLineResult {
}

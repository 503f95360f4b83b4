// Stand-in for the map SDK's MKPoiResult: the result of a place search, never produced here.
package com.baidu.mapapi;

public class MKPoiResult {
}

// Stand-in for the map SDK's MKDrivingRouteResult: the result of a driving route, never produced here.
package com.baidu.mapapi;

public class MKDrivingRouteResult {
}

// Stand-in for the map SDK's MKWalkingRouteResult: the result of a walking route, never produced here.
package com.baidu.mapapi;

public class MKWalkingRouteResult {
}

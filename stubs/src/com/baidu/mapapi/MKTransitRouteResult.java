// Stand-in for the map SDK's MKTransitRouteResult: the result of a transit route, never produced here.
package com.baidu.mapapi;

public class MKTransitRouteResult {
}

// Stand-in for the map SDK's MKBusLineResult: the result of a bus line, never produced here.
package com.baidu.mapapi;

public class MKBusLineResult {
}

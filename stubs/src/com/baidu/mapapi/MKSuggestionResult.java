// Stand-in for the map SDK's MKSuggestionResult: the result of a search suggestion, never produced here.
package com.baidu.mapapi;

public class MKSuggestionResult {
}

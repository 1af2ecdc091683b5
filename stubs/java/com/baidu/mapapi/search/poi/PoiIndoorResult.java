// Stand-in for Baidu map search's PoiIndoorResult: the answer to an indoor search, which the stand-in never makes.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiIndoorResult extends SearchResult {
}

// Stand-in for Baidu map search's PoiDetailResult: the answer to a detail search, which the stand-in never makes.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
}

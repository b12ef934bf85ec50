// Plain stand-in for the Baidu map SDK's overlay base (map renderer): something added to a BaiduMap.
package com.baidu.mapapi.map;

public abstract class Overlay {
}

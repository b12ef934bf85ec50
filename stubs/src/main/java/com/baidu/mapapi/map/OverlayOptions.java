// Plain stand-in for the Baidu map SDK's overlay options base (map renderer).
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

    abstract Overlay newOverlay();
}

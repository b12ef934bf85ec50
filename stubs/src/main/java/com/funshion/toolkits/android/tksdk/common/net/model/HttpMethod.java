// Plain stand-in for the ad/stats toolkit's HTTP method (stats toolkit).
package com.funshion.toolkits.android.tksdk.common.net.model;

public enum HttpMethod {
    GET, POST
}

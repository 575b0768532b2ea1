// Stand-in for the AMap navigation SDK (a navigation engine; no routing is computed): NaviInfo (type only).
package com.amap.api.navi.model;

public class NaviInfo {
}

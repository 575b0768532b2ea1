// Stand-in for the AMap navigation SDK's com.autonavi.tbt engine: TrafficFacilityInfo (type only).
package com.autonavi.tbt;

public class TrafficFacilityInfo {
}

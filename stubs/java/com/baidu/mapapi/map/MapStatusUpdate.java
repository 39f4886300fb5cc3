// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.MapStatusUpdate): a change of the map's status (ignored by the stand-in map).
package com.baidu.mapapi.map;

public class MapStatusUpdate {
}

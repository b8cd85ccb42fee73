/*
 * Stand-in for the Baidu map SDK (v2 BMapManager/MKSearch generation), which no package registry serves.
 * Base type of what MapView.getOverlays() holds; nothing is drawn.
 */
package com.baidu.mapapi.map;

public class Overlay {
}

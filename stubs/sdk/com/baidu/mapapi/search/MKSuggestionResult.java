/*
 * Stand-in for the Baidu map SDK (v2 BMapManager/MKSearch generation), which no package registry serves.
 * Only a type in MKSearchListener's signatures: the stand-in MKSearch runs no search that answers with it.
 */
package com.baidu.mapapi.search;

public class MKSuggestionResult {
}

/*
 * Stand-in for the Baidu map SDK (v2 BMapManager/MKSearch generation), which no package registry serves.
 * Answer to MKSearch.drivingSearch: the searched start and end nodes and one plan with one route
 * from the start node's point to the end node's point.
 */
package com.baidu.mapapi.search;

import java.util.ArrayList;
import java.util.List;

public class MKDrivingRouteResult {
	private final MKPlanNode mStart;
	private final MKPlanNode mEnd;
	private final List<MKRoutePlan> mPlans = new ArrayList<MKRoutePlan>();

	MKDrivingRouteResult(MKPlanNode start, MKPlanNode end) {
		mStart = start;
		mEnd = end;
		mPlans.add(new MKRoutePlan(new MKRoute(start.pt, end.pt)));
	}

	public MKRoutePlan getPlan(int index) {
		return mPlans.get(index);
	}

	public MKPlanNode getStart() {
		return mStart;
	}

	public MKPlanNode getEnd() {
		return mEnd;
	}
}

// Stand-in for the Baidu search SDK's DrivingRoutePlanOption: start, end, pass-by points, policy.
package com.baidu.mapapi.search.route;

import java.util.List;

public class DrivingRoutePlanOption {
	/**
	 * Only value here; the SDK also has ECAR_TIME_FIRST and ECAR_AVOID_JAM.
	 */
	public enum DrivingPolicy {
		ECAR_DIS_FIRST
	}

	PlanNode from;
	PlanNode to;
	List<PlanNode> passBy;
	DrivingPolicy policy;

	public DrivingRoutePlanOption from(PlanNode from) {
		this.from = from;
		return this;
	}

	public DrivingRoutePlanOption to(PlanNode to) {
		this.to = to;
		return this;
	}

	public DrivingRoutePlanOption passBy(List<PlanNode> passBy) {
		this.passBy = passBy;
		return this;
	}

	public DrivingRoutePlanOption policy(DrivingPolicy policy) {
		this.policy = policy;
		return this;
	}
}

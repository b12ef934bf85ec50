// Plain stand-in for the Baidu search SDK's transit request (map service).
package com.baidu.mapapi.search.route;

/**
 * Unlike the Baidu SDK's option, this stub has no policy() setter.
 */
public class TransitRoutePlanOption {

    public enum TransitPolicy { EBUS_TIME_FIRST, EBUS_TRANSFER_FIRST, EBUS_WALK_FIRST }

    public PlanNode mFrom;
    public PlanNode mTo;
    public String mCityName;
    public TransitPolicy mPolicy;

    public TransitRoutePlanOption from(PlanNode from) {
        mFrom = from;
        return this;
    }

    public TransitRoutePlanOption to(PlanNode to) {
        mTo = to;
        return this;
    }

    public TransitRoutePlanOption city(String city) {
        mCityName = city;
        return this;
    }
}

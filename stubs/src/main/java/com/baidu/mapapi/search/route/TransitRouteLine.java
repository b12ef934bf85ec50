// Plain stand-in for the Baidu search SDK's transit route (map service): distance, duration and steps; Parcelable so it can ride in a Bundle.
package com.baidu.mapapi.search.route;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.VehicleInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the Baidu SDK, where this class extends RouteLine with start and end nodes and a title,
 * this stub keeps only distance, duration and steps.
 */
public class TransitRouteLine implements Parcelable {

    private final int distance;
    private final int duration;
    private final List<TransitStep> steps;

    TransitRouteLine(int distance, int duration, List<TransitStep> steps) {
        this.distance = distance;
        this.duration = duration;
        this.steps = steps;
    }

    /** Metres. */
    public int getDistance() { return distance; }

    /** Seconds. */
    public int getDuration() { return duration; }

    public List<TransitStep> getAllStep() { return steps; }

    /**
     * A plain class here; in the Baidu SDK this step extends RouteStep and also has entrance and
     * exit nodes.
     */
    public static class TransitStep {

        public enum TransitRouteStepType { BUSLINE, SUBWAY, WAKLING }

        private final TransitRouteStepType stepType;
        private final String name;
        private final String instructions;
        private final List<LatLng> wayPoints;
        private final VehicleInfo vehicleInfo;

        TransitStep(TransitRouteStepType stepType, String name, String instructions, List<LatLng> wayPoints,
                    VehicleInfo vehicleInfo) {
            this.stepType = stepType;
            this.name = name;
            this.instructions = instructions;
            this.wayPoints = wayPoints;
            this.vehicleInfo = vehicleInfo;
        }

        public TransitRouteStepType getStepType() { return stepType; }

        public String getName() { return name; }

        public String getInstructions() { return instructions; }

        public List<LatLng> getWayPoints() { return wayPoints; }

        /** Null for a walking step. */
        public VehicleInfo getVehicleInfo() { return vehicleInfo; }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(distance);
        out.writeInt(duration);
        out.writeInt(steps.size());
        for (TransitStep step : steps) {
            out.writeInt(step.stepType.ordinal());
            out.writeString(step.name);
            out.writeString(step.instructions);
            out.writeInt(step.wayPoints.size());
            for (LatLng point : step.wayPoints) {
                out.writeDouble(point.latitude);
                out.writeDouble(point.longitude);
            }
            out.writeInt(step.vehicleInfo != null ? 1 : 0);
            if (step.vehicleInfo != null) {
                out.writeString(step.vehicleInfo.getTitle());
                out.writeInt(step.vehicleInfo.getPassStationNum());
            }
        }
    }

    public static final Creator<TransitRouteLine> CREATOR = new Creator<TransitRouteLine>() {
        @Override
        public TransitRouteLine createFromParcel(Parcel in) {
            int distance = in.readInt();
            int duration = in.readInt();
            List<TransitStep> steps = new ArrayList<>();
            for (int n = in.readInt(); n > 0; n--) {
                TransitStep.TransitRouteStepType type = TransitStep.TransitRouteStepType.values()[in.readInt()];
                String name = in.readString();
                String instructions = in.readString();
                List<LatLng> wayPoints = new ArrayList<>();
                for (int p = in.readInt(); p > 0; p--) {
                    wayPoints.add(new LatLng(in.readDouble(), in.readDouble()));
                }
                VehicleInfo vehicle = in.readInt() == 1 ? new VehicleInfo(in.readString(), in.readInt()) : null;
                steps.add(new TransitStep(type, name, instructions, wayPoints, vehicle));
            }
            return new TransitRouteLine(distance, duration, steps);
        }

        @Override
        public TransitRouteLine[] newArray(int size) {
            return new TransitRouteLine[size];
        }
    };
}

// Stand-in for BlueMap's API: a point marker with an icon. Plain data.
package de.bluecolored.bluemap.api.markers;

import com.flowpowered.math.vector.Vector3d;

public final class POIMarker extends Marker {
    public Vector3d position;
    public String icon;
    public int anchorX;
    public int anchorY;
    public String[] styleClasses;
    public double maxDistance;

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private final POIMarker marker = new POIMarker();

        public Builder label(String label) { marker.label = label; return this; }
        public Builder detail(String detail) { marker.detail = detail; return this; }
        public Builder position(double x, double y, double z) { return position(new Vector3d(x, y, z)); }
        public Builder position(Vector3d position) { marker.position = position; return this; }
        public Builder styleClasses(String... classes) { marker.styleClasses = classes; return this; }
        public Builder maxDistance(double distance) { marker.maxDistance = distance; return this; }

        public Builder icon(String icon, int anchorX, int anchorY) {
            marker.icon = icon;
            marker.anchorX = anchorX;
            marker.anchorY = anchorY;
            return this;
        }

        /**
         * Returns the builder's single marker, so setters called later still change it; BlueMap's
         * build() constructs a new marker on each call.
         */
        public POIMarker build() {
            return marker;
        }
    }
}

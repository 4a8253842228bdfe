// Stand-in for BlueMap's API: a flat area at a height, with holes. Plain data.
package de.bluecolored.bluemap.api.markers;

import de.bluecolored.bluemap.api.math.Color;
import de.bluecolored.bluemap.api.math.Shape;

public final class ShapeMarker extends Marker {
    public Shape shape;
    public float shapeY;
    public Shape[] holes;
    public Color lineColor;
    public Color fillColor;
    public int lineWidth;
    public boolean depthTestEnabled;

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private final ShapeMarker marker = new ShapeMarker();

        public Builder label(String label) { marker.label = label; return this; }
        public Builder detail(String detail) { marker.detail = detail; return this; }
        public Builder shape(Shape shape, float y) { marker.shape = shape; marker.shapeY = y; return this; }
        public Builder holes(Shape... holes) { marker.holes = holes; return this; }
        public Builder lineColor(Color color) { marker.lineColor = color; return this; }
        public Builder fillColor(Color color) { marker.fillColor = color; return this; }
        public Builder lineWidth(int width) { marker.lineWidth = width; return this; }
        public Builder depthTestEnabled(boolean enabled) { marker.depthTestEnabled = enabled; return this; }

        /**
         * Returns the builder's single marker, so setters called later still change it; BlueMap's
         * build() constructs a new marker on each call.
         */
        public ShapeMarker build() {
            return marker;
        }
    }
}

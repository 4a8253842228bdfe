// Stand-in for BlueMap's API: a marker set, one toggle in the viewer. Plain data.
package de.bluecolored.bluemap.api.markers;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class MarkerSet {
    public String label;
    public boolean toggleable;
    public boolean defaultHidden;
    private final Map<String, Marker> markers = new ConcurrentHashMap<>();

    public static Builder builder() {
        return new Builder();
    }

    public Map<String, Marker> getMarkers() {
        return markers;
    }

    public void put(String key, Marker marker) {
        markers.put(key, marker);
    }

    public static final class Builder {
        private final MarkerSet set = new MarkerSet();

        public Builder label(String label) { set.label = label; return this; }
        public Builder toggleable(boolean toggleable) { set.toggleable = toggleable; return this; }
        public Builder defaultHidden(boolean hidden) { set.defaultHidden = hidden; return this; }

        /**
         * Returns the builder's single set, so setters called later still change it; BlueMap's
         * build() constructs a new set.
         */
        public MarkerSet build() {
            return set;
        }
    }
}

// Stand-in for BlueMap's API: one map and its marker sets.
package de.bluecolored.bluemap.api;

import de.bluecolored.bluemap.api.markers.MarkerSet;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class BlueMapMap {
    private final String id;
    private final String name;
    private final Map<String, MarkerSet> markerSets = new ConcurrentHashMap<>();

    public BlueMapMap(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Map<String, MarkerSet> getMarkerSets() {
        return markerSets;
    }
}

// Stand-in for BlueMap's API: what every marker has. Plain data.
package de.bluecolored.bluemap.api.markers;

public abstract class Marker {
    public String label;
    public String detail;
}

// Stand-in for BlueMap's API: a polygon's corners on the x/z plane. Plain data.
package de.bluecolored.bluemap.api.math;

import com.flowpowered.math.vector.Vector2d;

import java.util.List;

public record Shape(List<Vector2d> points) {}

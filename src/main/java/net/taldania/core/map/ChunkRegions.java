package net.taldania.core.map;

import java.util.List;

/** The outlines of claimed chunks, in block corners. */
public final class ChunkRegions {
    private ChunkRegions() {}

    /**
     * One outline as corner points in block coordinates, where a chunk side spans 16 blocks.
     */
    public record Ring(List<Point> points) {}

    public record Point(int x, int z) {}
}

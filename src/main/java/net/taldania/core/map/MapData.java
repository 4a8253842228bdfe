package net.taldania.core.map;

import java.util.List;

/** What the map shows: guild claims and pins, each in a dimension such as "minecraft:overworld". */
public record MapData(List<ClaimRegion> claims, List<Pin> pins) {

    /** A guild's claim; color is 0xRRGGBB. */
    public record ClaimRegion(String id, String name, String tag, String dimension, int color, String icon,
                              ChunkRegions.Ring outer, List<ChunkRegions.Ring> holes,
                              double labelX, double labelZ, String detail) {}

    /** A spawn, warp, home, guild_home, market or shop pin. */
    public record Pin(String id, String kind, String label, String dimension,
                      double x, double y, double z, String detail) {}
}

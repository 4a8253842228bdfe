package net.taldania.core.map;

import java.util.Locale;

public final class MapModel {
    private MapModel() {}

    /** The dimension a BlueMap map shows, known from its id or its name. */
    public static String dimensionOf(String mapId, String mapName) {
        String id = mapId.toLowerCase(Locale.ROOT);
        String name = mapName.toLowerCase(Locale.ROOT);
        if (id.contains("nether") || name.contains("nether")) return "minecraft:the_nether";
        // Nether wins anywhere in the text and is checked first; end only as a suffix, so
        // "endless" stays overworld.
        if (id.endsWith("end") || name.endsWith("end")) return "minecraft:the_end";
        return "minecraft:overworld";
    }
}

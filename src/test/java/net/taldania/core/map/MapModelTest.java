/*
 * Checks how dimensionOf reads a map: "nether" anywhere in id or name, an id or name ending in
 * "end" in any case, otherwise the overworld.
 */
package net.taldania.core.map;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class MapModelTest {
    @Test
    void dimensionComesFromTheMapIdOrName() {
        assertEquals("minecraft:overworld", MapModel.dimensionOf("world", "World"));
        assertEquals("minecraft:the_nether", MapModel.dimensionOf("world_nether", "world_nether"));
        assertEquals("minecraft:the_end", MapModel.dimensionOf("world_the_end", "world_the_end"));
        assertEquals("minecraft:the_end", MapModel.dimensionOf("map3", "The End"));
    }
}

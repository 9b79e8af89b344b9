// Stand-in for Minecraft's DimensionDataStorage: the level's saved data by name, over the world's saves.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Loads or creates each name's data once, then save writes dirty data back.
 */
public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    private final Map<String, CompoundTag> world;

    public DimensionDataStorage(Map<String, CompoundTag> world) { this.world = world; }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        return (T) cache.computeIfAbsent(name, n -> world.containsKey(n) ? load.apply(world.get(n)) : create.get());
    }

    public void save() { cache.forEach((name, data) -> data.save(name, world)); }
}

// Stand-in for Minecraft's SavedData: data kept with the world, saved when marked dirty.
package net.minecraft.world.level.saveddata;

import java.util.Map;

import net.minecraft.nbt.CompoundTag;

public abstract class SavedData {
    private boolean dirty;

    public abstract CompoundTag m_7176_(CompoundTag tag);

    public void m_77762_() { dirty = true; }

    /** Stores the data under its name in the world when it is dirty, as the game writes its file. */
    public void save(String name, Map<String, CompoundTag> world) {
        if (dirty) {
            world.put(name, m_7176_(new CompoundTag()));
            dirty = false;
        }
    }
}

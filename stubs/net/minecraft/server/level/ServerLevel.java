// Stand-in for Minecraft's ServerLevel: a level the server ticks, with its saved data.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public class ServerLevel extends Level {
    private final DimensionDataStorage dataStorage;

    public ServerLevel(ResourceKey<Level> dimension, MinecraftServer server, Map<String, CompoundTag> world) {
        super(dimension, server);
        dataStorage = new DimensionDataStorage(world);
    }

    public DimensionDataStorage m_8895_() { return dataStorage; }

    /**
     * Only posts the tick events, advances game time and ticks entities; the game's level tick
     * also runs weather and block updates.
     */
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.START, this));
        gameTime++;
        for (Entity e : new ArrayList<>(entities)) e.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.END, this));
    }
}

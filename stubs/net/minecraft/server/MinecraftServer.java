// Stand-in for Minecraft's MinecraftServer: the overworld, the nether and the end over one saved world, and its players.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;

public class MinecraftServer {
    public final GameRules rules;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);

    public MinecraftServer(GameRules rules, Map<String, CompoundTag> world) {
        this.rules = rules;
        for (ResourceKey<Level> key : List.of(Level.f_46428_, Level.NETHER, Level.END)) levels.put(key, new ServerLevel(key, this, world));
    }

    public ServerLevel m_129783_() { return levels.get(Level.f_46428_); }
    public ServerLevel m_129880_(ResourceKey<Level> key) { return levels.get(key); }
    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }
    public PlayerList m_6846_() { return playerList; }

    /** The stand-in runs on one thread, which is the server thread, so the task runs now. */
    public void execute(Runnable task) { task.run(); }

    /**
     * Only ServerStartedEvent is posted here; Forge also posts ServerAboutToStartEvent and
     * ServerStartingEvent before it.
     */
    public void start() { MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(this)); }

    public void tick() { for (ServerLevel level : levels.values()) level.tick(); }

    /**
     * Only each level's data storage is saved, and no ServerStoppedEvent follows.
     */
    public void stop() {
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        for (ServerLevel level : levels.values()) level.m_8895_().save();
    }
}

// Stand-in for Minecraft's Level: a flat world with its ground at GROUND_Y, its entities and its blocks.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Holds a flat test world's blocks and entities; gameTime is never advanced here, unlike
 * Minecraft's ticking levels.
 */
public class Level {
    public static final ResourceKey<Level> f_46428_ = key("overworld"), NETHER = key("the_nether"), END = key("the_end");
    public static final double GROUND_Y = 64;

    public final List<Entity> entities = new ArrayList<>();
    public final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final ResourceKey<Level> dimension;
    private final MinecraftServer server;
    protected long gameTime;

    public Level(ResourceKey<Level> dimension, MinecraftServer server) {
        this.dimension = dimension;
        this.server = server;
    }

    private static ResourceKey<Level> key(String name) { return new ResourceKey<>(new ResourceLocation("minecraft", name)); }

    public ResourceKey<Level> m_46472_() { return dimension; }
    public boolean m_5776_() { return server == null; }
    public MinecraftServer m_7654_() { return server; }
    public GameRules m_46469_() { return server.rules; }
    public long m_46467_() { return gameTime; }
    public BlockState m_8055_(BlockPos pos) { return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState()); }

    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        blocks.put(pos, state);
        return true;
    }

    /**
     * Drops one of the block's drop item whatever a crop's age, unlike Minecraft's loot tables,
     * where an unripe wheat crop drops only seeds.
     */
    public boolean m_46953_(BlockPos pos, boolean dropItems, Entity breaker) {
        BlockState state = blocks.remove(pos);
        if (state == null) return false;
        if (dropItems) new ItemEntity(this, pos.x() + 0.5, pos.y(), pos.z() + 0.5, new ItemStack(state.m_60734_().drop));
        return true;
    }

    /** The stand-in has no sound: a sound played to the players nearby is not heard. */
    public void m_6263_(Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    /** Open sky above the ground, and no light-giving blocks. */
    public int m_45517_(LightLayer layer, BlockPos pos) { return layer == LightLayer.SKY && pos.y() >= GROUND_Y ? 15 : 0; }

    public Player m_46003_(UUID id) {
        for (Entity e : entities) if (e instanceof Player p && p.m_20148_().equals(id)) return p;
        return null;
    }
}

// Stand-in for Minecraft's PlayerList: the players online, their logging in and their respawn.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final MinecraftServer server;
    public final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) { this.server = server; }

    public ServerPlayer m_11259_(UUID id) {
        for (ServerPlayer p : players) if (p.m_20148_().equals(id)) return p;
        return null;
    }

    /** The player enters this server's level of its dimension, where it was saved. */
    public void placeNewPlayer(ServerPlayer player) {
        player.f_8924_ = server;
        player.setLevel(server.m_129880_(player.m_9236_().m_46472_()));
        players.add(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /** The game makes a new player object; the stand-in brings the same one back at the world's spawn, as new. */
    public void respawn(ServerPlayer player) {
        player.setLevel(server.m_129783_());
        player.m_6021_(0, Level.GROUND_Y, 0);
        player.m_21153_(player.m_21233_());
        player.m_36324_().m_38705_(20);
        player.m_36324_().m_38717_(5);
        player.m_150109_().m_6211_();
        player.effects.clear();
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player));
    }
}

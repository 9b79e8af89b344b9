// Stand-in for Minecraft's ClientLevel: the client's view of the level its player is in.
package net.minecraft.client.multiplayer;

import java.util.UUID;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private final Player player;

    public ClientLevel(Player player) {
        super(player.m_9236_().m_46472_(), null);
        this.player = player;
    }

    @Override
    public Player m_46003_(UUID id) { return player.m_9236_().m_46003_(id); }

    @Override
    public long m_46467_() { return player.m_9236_().m_46467_(); }
}

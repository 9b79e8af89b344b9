// Stand-in for Minecraft's ClientboundSetHealthPacket.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/**
 * Unlike the game's packet, this record has no write or handle methods.
 */
public record ClientboundSetHealthPacket(float health, int food, float saturation) implements Packet {}

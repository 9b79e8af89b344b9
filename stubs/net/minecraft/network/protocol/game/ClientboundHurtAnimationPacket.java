// Stand-in for Minecraft's ClientboundHurtAnimationPacket.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.LivingEntity;

/**
 * Holds the entity, not its id.
 */
public record ClientboundHurtAnimationPacket(LivingEntity entity) implements Packet {}

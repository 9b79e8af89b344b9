// Stand-in for Minecraft's ItemEntity: an item stack lying in the level.
package net.minecraft.world.entity.item;

import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Unlike Minecraft, this stub never ticks pickupDelay down.
 */
public class ItemEntity extends Entity {
    public final ItemStack stack;
    public int pickupDelay = 40;
    public UUID thrower;

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        super(level, x, y, z);
        this.stack = stack;
    }

    public void m_32061_() { pickupDelay = 0; }
    public void m_32052_(UUID thrower) { this.thrower = thrower; }
}

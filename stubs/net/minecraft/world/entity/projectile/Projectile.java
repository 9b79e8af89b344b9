// Stand-in for Minecraft's Projectile: an entity thrown by an owner.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class Projectile extends Entity {
    private final Entity owner;

    public Projectile(Level level, Entity owner, double x, double y, double z) {
        super(level, x, y, z);
        this.owner = owner;
    }

    public Entity m_19749_() { return owner; }
}

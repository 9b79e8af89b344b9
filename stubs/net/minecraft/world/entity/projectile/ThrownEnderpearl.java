// Stand-in for Minecraft's ThrownEnderpearl. The mod's ThrownEnderpearlMixin is applied to it.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;

public class ThrownEnderpearl extends Projectile {
    public ThrownEnderpearl(Level level, Entity owner, double x, double y, double z) { super(level, owner, x, y, z); }

    /** Where the pearl landed, its owner in the same level is brought to it, and the pearl is gone. */
    public void onHit(HitResult result) {
        Entity owner = m_19749_();
        if (owner != null && owner.m_9236_() == level) owner.m_6021_(m_20185_(), m_20186_(), m_20189_());
        discard();
    }
}

// Stand-in for Minecraft's Entity: position, motion and a plain flat-ground rule (ground at Level.GROUND_Y).
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.Vec3;

/**
 * Keeps an entity's position and motion in a flat world; m_6478_ and m_20096_ look only at
 * Level.GROUND_Y, so blocks in the level never stop a move, unlike Minecraft's collisions,
 * m_20077_ is always false, and m_204029_ reads the inWater flag rather than the fluid at eye
 * height.
 */
public class Entity {
    private final UUID uuid = UUID.randomUUID();
    protected Level level;
    private double x, y, z, yo;
    public double f_19790_, f_19792_;
    private Vec3 deltaMovement = new Vec3(0, 0, 0);
    public boolean f_19862_, f_19864_, inWater, removed;
    public int f_19797_, portalCooldown;
    public float f_19789_, yRot, xRot;
    public Entity vehicle;
    public final List<Entity> passengers = new ArrayList<>();
    public Pose pose = Pose.STANDING;

    public Entity(Level level, double x, double y, double z) {
        this.level = level;
        level.entities.add(this);
        m_6021_(x, y, z);
        f_19790_ = x;
        yo = y;
        f_19792_ = z;
    }

    public UUID m_20148_() { return uuid; }
    public Level m_9236_() { return level; }
    public boolean m_6084_() { return !removed; }
    public double m_20185_() { return x; }
    public double m_20186_() { return y; }
    public double m_20189_() { return z; }
    public Vec3 m_20182_() { return new Vec3(x, y, z); }
    public BlockPos m_20183_() { return BlockPos.m_274446_(m_20182_()); }
    public Vec3 m_20318_(float t) { return new Vec3(f_19790_ + t * (x - f_19790_), yo + t * (y - yo), f_19792_ + t * (z - f_19792_)); }
    public Vec3 m_20184_() { return deltaMovement; }
    public void m_20256_(Vec3 v) { deltaMovement = v; }
    public void m_20334_(double dx, double dy, double dz) { deltaMovement = new Vec3(dx, dy, dz); }
    public boolean m_20096_() { return y <= Level.GROUND_Y; }
    public boolean m_20069_() { return inWater; }
    public boolean m_204029_(TagKey<Fluid> fluid) { return fluid == FluidTags.f_13131_ && inWater; }
    public boolean m_20077_() { return false; }
    public Entity m_20202_() { return vehicle; }
    public List<Entity> m_20197_() { return passengers; }
    public Entity m_6688_() { return passengers.isEmpty() ? null : passengers.get(0); }
    public boolean m_20159_() { return vehicle != null; }
    public boolean m_20160_() { return !passengers.isEmpty(); }
    public boolean m_6047_() { return pose == Pose.CROUCHING; }
    public Pose m_20089_() { return pose; }
    public float m_146908_() { return yRot; }
    public float m_146909_() { return xRot; }
    public void m_20091_() { portalCooldown = 300; }
    public float m_20270_(Entity e) { return (float) Math.sqrt(m_20280_(e)); }
    public double m_20280_(Entity e) { Vec3 d = e.m_20182_().m_82546_(m_20182_()); return d.m_82526_(d); }

    /** The stand-in has no sound. */
    public void m_5496_(SoundEvent sound, float volume, float pitch) {
    }

    /** Moves by the vector; the ground stops a fall. */
    public void m_6478_(MoverType type, Vec3 v) {
        x += v.f_82479_;
        y = Math.max(Math.min(y, Level.GROUND_Y), y + v.f_82480_);
        z += v.f_82481_;
    }

    public void m_6021_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setLevel(Level to) {
        level.entities.remove(this);
        level = to;
        to.entities.add(this);
    }

    public void discard() {
        removed = true;
        level.entities.remove(this);
    }

    public void tick() {
        f_19790_ = x;
        yo = y;
        f_19792_ = z;
        f_19797_++;
    }
}

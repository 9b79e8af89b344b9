// Stand-in for Minecraft's LivingEntity: health (max 20), effects that run down each tick, and death.
package net.minecraft.world.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;

public class LivingEntity extends Entity {
    private float health = 20;
    public final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();
    public float f_20883_, f_20884_;
    public int f_20916_, f_20917_;

    public LivingEntity(Level level, double x, double y, double z) { super(level, x, y, z); }

    public float m_21223_() { return health; }
    public void m_21153_(float h) { health = Mth.m_14036_(h, 0, m_21233_()); }
    public float m_21233_() { return 20; }
    public MobEffectInstance m_21124_(MobEffect effect) { return effects.get(effect); }

    @Override
    public boolean m_6084_() { return super.m_6084_() && health > 0; }

    /** A longer effect replaces a shorter one of the same kind. */
    public boolean m_7292_(MobEffectInstance effect) {
        effects.merge(effect.effect, effect, (old, added) -> added.m_19557_() > old.m_19557_() ? added : old);
        return true;
    }

    /** Health to 0, then the death, which Forge's LivingDeathEvent announces. The dead are not killed again. */
    public void m_6074_() {
        if (!m_6084_()) return;
        health = 0;
        MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this));
    }

    /** The swing is an animation only. */
    public void m_21011_(InteractionHand hand, boolean updateSelf) {
    }

    /** The stand-in has no beds. */
    public Direction m_21259_() { return null; }

    @Override
    public void tick() {
        super.tick();
        effects.values().removeIf(e -> !e.tick());
    }
}

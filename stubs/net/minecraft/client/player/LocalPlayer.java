// Stand-in for Minecraft's LocalPlayer. The stand-in's client sees the server's own objects, so this
// machine's player is also its ServerPlayer.
package net.minecraft.client.player;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.phys.Vec3;

public class LocalPlayer extends ServerPlayer {
    public final Input f_108618_ = new Input();

    public LocalPlayer(ServerLevel level, String name, double x, double y, double z) { super(level, name, x, y, z); }

    /** The client moves its own player: a jump from the ground, the motion, then gravity and friction. */
    public void aiStep() {
        Vec3 v = m_20184_();
        if (f_108618_.f_108572_ && m_20096_()) v = new Vec3(v.f_82479_, 0.42, v.f_82481_);
        m_6478_(MoverType.SELF, v);
        double friction = m_20096_() ? 0.546 : 0.91;
        m_20334_(v.f_82479_ * friction, m_20096_() ? 0 : (v.f_82480_ - 0.08) * 0.98, v.f_82481_ * friction);
    }
}

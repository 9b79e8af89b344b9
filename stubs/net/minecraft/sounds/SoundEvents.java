// Stand-in for Minecraft's SoundEvents: the sounds the mod plays.
package net.minecraft.sounds;

public class SoundEvents {
    public static final SoundEvent f_11745_ = new SoundEvent(), f_11746_ = new SoundEvent(), f_11998_ = new SoundEvent(),
            f_12031_ = new SoundEvent(), f_12323_ = new SoundEvent();
}

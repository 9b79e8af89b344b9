// Stand-in for Minecraft's Input: the keys the player holds.
package net.minecraft.client.player;

public class Input {
    public boolean f_108572_;
}

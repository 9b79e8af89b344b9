// Stand-in for Minecraft's HitResult: a projectile has hit something where it now stands.
package net.minecraft.world.phys;

public class HitResult {
}

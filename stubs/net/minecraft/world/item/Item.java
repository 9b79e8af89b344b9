// Stand-in for Minecraft's Item: a name, a max stack size and a max damage (0: not damageable).
package net.minecraft.world.item;

public class Item {
    public final String name;
    final int maxStackSize, maxDamage;

    public Item(String name, int maxStackSize, int maxDamage) {
        this.name = name;
        this.maxStackSize = maxStackSize;
        this.maxDamage = maxDamage;
    }
}

// Stand-in for Minecraft's Blocks: air and the one crop the host plants.
package net.minecraft.world.level.block;

import net.minecraft.world.item.Items;

public class Blocks {
    public static final Block AIR = new Block(null);
    public static final CropBlock WHEAT = new CropBlock(Items.WHEAT);
}

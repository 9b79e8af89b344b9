// Stand-in for Minecraft's Block: a kind of block and the item it drops.
package net.minecraft.world.level.block;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.state.BlockState;

public class Block {
    public final Item drop;

    public Block(Item drop) { this.drop = drop; }

    public BlockState defaultBlockState() { return new BlockState(this, 0); }
}

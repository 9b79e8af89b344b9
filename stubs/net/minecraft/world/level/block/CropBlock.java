// Stand-in for Minecraft's CropBlock: a crop that grows from age 0 to 7.
package net.minecraft.world.level.block;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.state.BlockState;

public class CropBlock extends Block {
    public CropBlock(Item drop) { super(drop); }

    public boolean m_52307_(BlockState state) { return state.age() >= 7; }
    public BlockState m_52289_(int age) { return new BlockState(this, age); }
}

// Stand-in for Minecraft's ServerPlayerGameMode. The mod reads isDestroyingBlock through its accessor mixin.
package net.minecraft.server.level;

public class ServerPlayerGameMode {
    private boolean isDestroyingBlock;

    /** The player starts or stops breaking a block with what it holds. */
    public void setDestroyingBlock(boolean destroying) { isDestroyingBlock = destroying; }
}

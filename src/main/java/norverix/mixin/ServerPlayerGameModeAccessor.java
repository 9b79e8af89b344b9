/*
 * Gives other code read access to ServerPlayerGameMode's isDestroyingBlock field through a getter
 * that Mixin generates on this interface.
 */
package norverix.mixin;

import net.minecraft.server.level.ServerPlayerGameMode;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(ServerPlayerGameMode.class)
public interface ServerPlayerGameModeAccessor {
    @Accessor("isDestroyingBlock")
    boolean getIsDestroyingBlock();
}

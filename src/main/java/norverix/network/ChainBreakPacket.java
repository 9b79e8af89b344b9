/*
 * Carries two player UUIDs and passes them to ClientChainManager.removeChain. handle queues the
 * removal on the context's work queue and marks the packet handled straight away.
 */
package norverix.network;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

import norverix.ClientChainManager;

public class ChainBreakPacket {
    public final UUID player1;
    public final UUID player2;

    public ChainBreakPacket(UUID p1, UUID p2) {
        this.player1 = p1;
        this.player2 = p2;
    }

    /**
     * This reads the UUIDs in the order encode writes them. Changing the order on one side only
     * would swap player1 and player2.
     */
    public ChainBreakPacket(FriendlyByteBuf buf) {
        this.player1 = buf.m_130259_();
        this.player2 = buf.m_130259_();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130077_(this.player1);
        buf.m_130077_(this.player2);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ClientChainManager.removeChain(this.player1, this.player2);
        });
        ctx.get().setPacketHandled(true);
    }
}

/*
 * Moves two player UUIDs and a double length over the network and hands them to
 * ClientChainManager.addOrUpdateChain. The buffer constructor and encode must keep the same
 * layout: two UUIDs, then the double.
 */
package norverix.network;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

import norverix.ClientChainManager;

public class ChainPacket {
    public final UUID player1;
    public final UUID player2;
    public final double length;

    public ChainPacket(UUID p1, UUID p2, double len) {
        this.player1 = p1;
        this.player2 = p2;
        this.length = len;
    }

    public ChainPacket(FriendlyByteBuf buf) {
        this.player1 = buf.m_130259_();
        this.player2 = buf.m_130259_();
        this.length = buf.readDouble();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130077_(this.player1);
        buf.m_130077_(this.player2);
        buf.writeDouble(this.length);
    }

    /**
     * enqueueWork only schedules the lambda, so the packet is marked handled before the chain
     * update actually runs.
     */
    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ClientChainManager.addOrUpdateChain(this.player1, this.player2, this.length);
        });
        ctx.get().setPacketHandled(true);
    }
}

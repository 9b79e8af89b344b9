package norverix.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

import norverix.ClientChainManager;

public class ChainResetPacket {
    public ChainResetPacket() {}

    /**
     * The packet has no payload: its id alone tells the client to forget every chain.
     */
    public ChainResetPacket(FriendlyByteBuf buf) {}

    public void encode(FriendlyByteBuf buf) {}

    /**
     * The clear is queued with enqueueWork, so the packet is marked handled before it runs.
     */
    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ClientChainManager.clearChains();
        });
        ctx.get().setPacketHandled(true);
    }
}

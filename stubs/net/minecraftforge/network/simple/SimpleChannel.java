// Stand-in for Forge's SimpleChannel. A message travels as its id and encoded bytes; the stand-in's one
// client (this machine's player) decodes a new message from them and handles it.
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class SimpleChannel {
    private record Message<M>(int id, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                              BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {}

    private final Map<Class<?>, Message<?>> byType = new HashMap<>();
    private final Map<Integer, Message<?>> byId = new HashMap<>();
    private final Supplier<String> version;
    private final Predicate<String> clientAccepts;

    public SimpleChannel(Supplier<String> version, Predicate<String> clientAccepts) {
        this.version = version;
        this.clientAccepts = clientAccepts;
    }

    public <M> void registerMessage(int id, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                                    BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        Message<M> message = new Message<>(id, encoder, decoder, handler);
        byType.put(type, message);
        byId.put(id, message);
    }

    @SuppressWarnings("unchecked")
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        Message<M> out = (Message<M>) byType.get(message.getClass());
        if (out == null) throw new IllegalArgumentException("Invalid message " + message.getClass().getName());
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.writeByte(out.id);
        out.encoder.accept(message, buf);
        var client = Minecraft.m_91087_().f_91074_;
        // Forge checks clientAccepts once at connection; this stub checks it on each send and
        // delivers only to the local player.
        if (client != null && target.reaches().test(client) && clientAccepts.test(version.get())) receive(buf);
    }

    @SuppressWarnings("unchecked")
    private <M> void receive(FriendlyByteBuf buf) {
        Message<M> in = (Message<M>) byId.get(buf.readUnsignedByte());
        NetworkEvent.Context context = new NetworkEvent.Context();
        // Unlike Forge, the handler runs at once on the sender's thread, with a fresh Context.
        in.handler.accept(in.decoder.apply(buf), () -> context);
    }
}

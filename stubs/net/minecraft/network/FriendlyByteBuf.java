// Stand-in for Minecraft's FriendlyByteBuf: the game's packet buffer over a netty ByteBuf.
package net.minecraft.network;

import java.util.UUID;

import io.netty.buffer.ByteBuf;

/**
 * This class wraps a ByteBuf instead of extending it as Minecraft's class does, so only these
 * methods exist.
 */
public class FriendlyByteBuf {
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) { this.source = source; }

    public void m_130077_(UUID id) {
        source.writeLong(id.getMostSignificantBits());
        source.writeLong(id.getLeastSignificantBits());
    }

    public UUID m_130259_() { return new UUID(source.readLong(), source.readLong()); }
    public void writeDouble(double d) { source.writeDouble(d); }
    public double readDouble() { return source.readDouble(); }
    public void writeByte(int b) { source.writeByte(b); }
    public int readUnsignedByte() { return source.readUnsignedByte(); }
}

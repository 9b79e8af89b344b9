// Stand-in for Forge's PacketDistributor: which clients a message reaches.
package net.minecraftforge.network;

import java.util.function.BiPredicate;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;

public class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>((target, client) -> target.get() == client);
    public static final PacketDistributor<Void> ALL = new PacketDistributor<>((target, client) -> true);

    private final BiPredicate<Supplier<T>, ServerPlayer> reaches;

    private PacketDistributor(BiPredicate<Supplier<T>, ServerPlayer> reaches) { this.reaches = reaches; }

    public PacketTarget with(Supplier<T> target) { return new PacketTarget(client -> reaches.test(target, client)); }
    public PacketTarget noArg() { return with(() -> null); }

    /**
     * Here a target is only a test on the one local client, not Forge's packet sender.
     */
    public record PacketTarget(Predicate<ServerPlayer> reaches) {}
}

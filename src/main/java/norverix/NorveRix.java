/*
 * Entry point that wires the mod at load: the constructor adds a common-setup listener on the mod
 * bus, registers ModEvents on the game bus, registers the chain and game-rule managers, and
 * registers the client chain manager only on the client. The setup listener then registers three
 * packet types on one channel, which accepts a peer only when its version string equals
 * PROTOCOL_VERSION.
 */
package norverix;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

import norverix.network.ChainBreakPacket;
import norverix.network.ChainPacket;
import norverix.network.ChainResetPacket;

@Mod(NorveRix.MOD_ID)
public class NorveRix {
    public static final String MOD_ID = "norverix";
    /**
     * Changing this value makes any peer that still reports the old value fail both acceptance
     * checks.
     */
    private static final String PROTOCOL_VERSION = "1";
    public static final SimpleChannel PACKET_HANDLER = NetworkRegistry.newSimpleChannel(
            new ResourceLocation(MOD_ID, "main"),
            () -> PROTOCOL_VERSION,
            PROTOCOL_VERSION::equals,
            PROTOCOL_VERSION::equals
    );

    public NorveRix() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        modEventBus.addListener(this::setup);
        MinecraftForge.EVENT_BUS.register(new ModEvents());
        ChainManager.register();
        ModGameRules.register();
        if (FMLEnvironment.dist == Dist.CLIENT) ClientChainManager.register();
    }

    private void setup(final FMLCommonSetupEvent event) {
        // Ids follow registration order, 0 to 2, and both sides must register in the same order,
        // so reordering these lines changes which id each packet gets.
        int id = 0;
        PACKET_HANDLER.registerMessage(id++, ChainPacket.class, ChainPacket::encode, ChainPacket::new, ChainPacket::handle);
        PACKET_HANDLER.registerMessage(id++, ChainBreakPacket.class, ChainBreakPacket::encode, ChainBreakPacket::new, ChainBreakPacket::handle);
        PACKET_HANDLER.registerMessage(id++, ChainResetPacket.class, ChainResetPacket::encode, ChainResetPacket::new, ChainResetPacket::handle);
    }
}

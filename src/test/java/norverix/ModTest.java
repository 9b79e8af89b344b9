/*
 * Base for every test class: before each test it captures standard output, starts a fresh host
 * with alice at x=0 and bob at x=2, and ticks once; after each test it stops the server and
 * restores the console. Its helpers set rules, fill hands, fire clicks as one event or as the
 * host's two-hand use, link players and count items, so tests can check chain lists, inventories
 * and what was printed.
 */
package norverix;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

import host.Host;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameRules;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

/** The mod loaded and the server started by the console host's own start; alice is this machine's player. */
abstract class ModTest {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private PrintStream console;
    Host host;
    ServerLevel overworld;
    ServerPlayer alice, bob;

    @BeforeEach
    void start() {
        console = System.out;
        // Everything printed, the mod's messages included, is kept here for said() to search.
        System.setOut(new PrintStream(out, true));
        host = Host.start();
        overworld = host.server.m_129783_();
        alice = host.join("alice", 0, 64, 0);
        bob = host.join("bob", 2, 64, 0);
        host.tick(1);
    }

    @AfterEach
    void stop() {
        host.server.stop();
        System.setOut(console);
    }

    String said() { return out.toString(); }

    void rule(GameRules.Key<GameRules.BooleanValue> key, boolean on) { overworld.m_46469_().getRule(key).set(on); }

    ItemStack hold(ServerPlayer player, Item item, int count) {
        ItemStack stack = new ItemStack(item, count);
        player.m_21008_(InteractionHand.MAIN_HAND, stack);
        return stack;
    }

    PlayerInteractEvent.EntityInteract click(ServerPlayer player, ServerPlayer target, InteractionHand hand) {
        // Unlike use, this posts one event for just the given hand and returns it, so a test can
        // read its cancellation result.
        PlayerInteractEvent.EntityInteract event = new PlayerInteractEvent.EntityInteract(player, hand, target);
        MinecraftForge.EVENT_BUS.post(event);
        return event;
    }

    /** A right-click with the item in the main hand, as the game fires it. */
    void use(ServerPlayer player, Item item, ServerPlayer target) {
        hold(player, item, 1);
        host.use(player, target);
    }

    PlayerChain link(ServerPlayer a, ServerPlayer b) {
        // A link is one f_42026_ used on the partner; the chain is then looked up with a's id
        // first.
        use(a, Items.f_42026_, b);
        return ChainManager.findChain(a.m_20148_(), b.m_20148_());
    }

    /** A third player, chained to bob, who is chained to alice. */
    ServerPlayer chainCarolThroughBob(double z) {
        // Carol joins at x=4, two past bob, before either link is made.
        ServerPlayer carol = host.join("carol", 4, 64, z);
        link(alice, bob);
        link(bob, carol);
        return carol;
    }

    /** alice holds a lava bucket over 5 stone and 3 wheat that the group shares. */
    void holdLavaOverSharedItems() {
        hold(alice, Items.f_42448_, 1);
        alice.m_150109_().m_36054_(new ItemStack(Items.STONE, 5));
        alice.m_150109_().m_36054_(new ItemStack(Items.WHEAT, 3));
        host.tick(1);
    }

    static int count(ServerPlayer player, Item item) {
        Inventory inventory = player.m_150109_();
        int n = 0;
        // Sums stack sizes over every slot holding the item, so split stacks count together.
        for (int i = 0; i < inventory.m_6643_(); i++) if (inventory.m_8020_(i).m_150930_(item)) n += inventory.m_8020_(i).m_41613_();
        return n;
    }
}

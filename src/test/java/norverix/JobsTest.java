/*
 * Runs one end-to-end check per feature of the mod: loading, linking, lengthening and shortening,
 * breaking, saving, shared vitality and inventory, crop harvesting, shared death and respawn,
 * rejoining, portals, pearls, client packets, the local player's pull and the drawn chain. Each
 * test starts from ModTest's fresh server and reads players, chain lists and printed output.
 */
package norverix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.ThrownEnderpearl;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

import norverix.network.ChainBreakPacket;
import norverix.network.ChainPacket;
import norverix.network.ChainResetPacket;

/** One test for each job of shared/JOBS.md, in its order. */
class JobsTest extends ModTest {

    @Test
    void loadRegistersListenersPacketsAndRules() {
        // The load message must report zero chains, and all three rules must start true.
        assertTrue(said().contains("NorveRix: [LOAD] Loaded 0 chains."));
        assertTrue(overworld.m_46469_().m_46207_(ModGameRules.SHARE_INVENTORY));
        assertTrue(overworld.m_46469_().m_46207_(ModGameRules.SHARE_VITALITY));
        assertTrue(overworld.m_46469_().m_46207_(ModGameRules.RESPAWN_TOGETHER));
        assertEquals(List.of("norverix:share_inventory", "norverix:share_vitality", "norverix:respawn_together"),
                List.of(ModGameRules.SHARE_INVENTORY.id, ModGameRules.SHARE_VITALITY.id, ModGameRules.RESPAWN_TOGETHER.id));
        // The client side is registered: its tick pulls the local player.
        link(alice, bob);
        bob.m_6021_(20, 64, 0);
        host.tick(5);
        // Alice starts at x=0; with bob moved to x=20, five ticks must carry her past x=1.
        assertTrue(alice.m_20185_() > 1);
    }

    @Test
    void linkSharesInventoryAndLowestVitality() {
        hold(alice, Items.f_42026_, 3);
        bob.m_150109_().m_36054_(new ItemStack(Items.STONE, 10));
        bob.m_21153_(12);
        bob.m_36324_().m_38705_(8);
        host.use(alice, bob);

        PlayerChain chain = ChainManager.findChain(alice.m_20148_(), bob.m_20148_());
        assertEquals(5.0, chain.length);
        // Linking spends one of alice's 3 f_42026_ and pools both inventories, so each player
        // holds the remaining 2 and bob's 10 stone, and both take bob's lower health of 12 and
        // food of 8.
        assertEquals(2, count(alice, Items.f_42026_));
        assertEquals(10, count(alice, Items.STONE));
        assertEquals(2, count(bob, Items.f_42026_));
        assertEquals(10, count(bob, Items.STONE));
        assertEquals(12, alice.m_21223_());
        assertEquals(8, alice.m_36324_().m_38702_());
        // The chain is also in the saved state and mirrored to the client at length 5.
        assertEquals(List.of(chain), ChainState.getServerState(overworld).chains);
        assertEquals(5.0, ClientChainManager.clientChains.get(0).length);
        assertTrue(said().contains("[alice] Linked with bob"));
        assertTrue(said().contains("[bob] Linked with alice"));
    }

    @Test
    void chainOnPartnerLengthens() {
        PlayerChain chain = link(alice, bob);
        use(alice, Items.f_42026_, bob);
        // Another f_42026_ used on an existing partner adds 1 meter, on server and client alike.
        assertEquals(6.0, chain.length);
        assertEquals(6.0, ClientChainManager.clientChains.get(0).length);
        assertTrue(said().contains("[bob] Chain extended to 6.0 meters."));
    }

    @Test
    void goldenPickaxeShortens() {
        PlayerChain chain = link(alice, bob);
        use(alice, Items.f_42026_, bob);
        use(alice, Items.f_42432_, bob);
        // Shortening undoes one lengthening: 5, then 6, then 5 again.
        assertEquals(5.0, chain.length);
        assertEquals(5.0, ClientChainManager.clientChains.get(0).length);
        assertTrue(said().contains("[bob] Chain shortened to 5.0 meters."));
    }

    @Test
    void lavaBucketBreaksAndDealsOutSharedItems() {
        link(alice, bob);
        holdLavaOverSharedItems();
        host.use(alice, bob);

        assertTrue(ChainManager.activeChains.isEmpty());
        assertTrue(ClientChainManager.clientChains.isEmpty());
        // Lava breaks the only chain, and the shared 5 stone, 3 wheat and one f_42446_ are split
        // between the two, not copied.
        assertEquals(1, count(alice, Items.f_42446_) + count(bob, Items.f_42446_));
        assertEquals(5, count(alice, Items.STONE) + count(bob, Items.STONE));
        assertEquals(3, count(alice, Items.WHEAT) + count(bob, Items.WHEAT));
        assertTrue(said().contains("[alice] Chain broken!"));
        assertTrue(said().contains("[bob] Chain broken!"));
    }

    @Test
    void chainsAndLengthsSurviveRestarts() {
        link(alice, bob);
        host.restart();
        use(alice, Items.f_42026_, bob);
        host.restart();
        // Length and group must survive restarts both before and after lengthening to 6.
        assertEquals(6.0, ChainManager.findChain(alice.m_20148_(), bob.m_20148_()).length);
        assertEquals(List.of(Set.of(alice.m_20148_(), bob.m_20148_())), ChainManager.connectedGroups);
    }

    @Test
    void vitalityChangesReachTheGroup() {
        link(alice, bob);
        alice.m_21153_(14);
        bob.m_36324_().m_38705_(15);
        host.tick(1);
        // Alice's health of 14 and bob's food of 15 cross over in one tick, and the loss from 20
        // sets bob's f_20916_ to 10.
        assertEquals(14, bob.m_21223_());
        assertEquals(15, alice.m_36324_().m_38702_());
        assertEquals(10, bob.f_20916_);

        // What a respawn resets, or a member goes through alone, is no change to share.
        alice.m_6074_();
        host.server.m_6846_().respawn(alice);
        alice.m_21153_(10);
        host.tick(1);
        host.server.m_6846_().respawn(bob);
        host.tick(1);
        // Bob's respawn, which comes after alice was set to 10, must leave her at 10.
        assertEquals(10, alice.m_21223_());
    }

    @Test
    void inventoryChangesReachTheGroup() {
        link(alice, bob);
        bob.m_150109_().m_36054_(new ItemStack(Items.STONE, 7));
        host.tick(1);
        assertEquals(7, count(alice, Items.STONE));
    }

    @Test
    void movingPartnersHarvestGrownCropsBetweenThem() {
        link(alice, bob);
        BlockPos grown = new BlockPos(1, 64, 0);
        overworld.m_7731_(grown, Blocks.WHEAT.m_52289_(7), 3);
        bob.walkingTo = new Vec3(4, 64, 0);
        host.tick(5);
        // Bob walks to x=4 across the grown crop at x=1, which must be reset to age 0 and dropped
        // as a wheat item entity.
        assertEquals(0, overworld.m_8055_(grown).age());
        assertTrue(overworld.entities.stream().anyMatch(e -> e instanceof ItemEntity item && item.stack.m_150930_(Items.WHEAT)));
    }

    @Test
    void partnersShareADeath() {
        link(alice, bob);
        alice.m_6074_();
        assertFalse(bob.m_6084_());
        assertTrue(said().contains("[bob] Fate is shared. You died because your partner died."));
    }

    @Test
    void respawnJoinsALivePartner() {
        rule(ModGameRules.SHARE_VITALITY, false);
        link(alice, bob);
        bob.m_6021_(30, 64, 3);
        bob.m_150109_().m_36054_(new ItemStack(Items.STONE, 4));
        host.tick(1);
        alice.m_6074_();
        host.server.m_6846_().respawn(alice);

        // With vitality not shared, only alice dies, and her respawn must put her at bob's place
        // at x=30 with his 4 stone, still with one client chain.
        assertEquals(bob.m_20182_().toString(), alice.m_20182_().toString());
        assertEquals(4, count(alice, Items.STONE));
        assertEquals(1, ClientChainManager.clientChains.size());
        assertTrue(said().contains("[alice] Respawned with your partner."));
    }

    @Test
    void joiningFarFromThePartnerMovesThePlayer() {
        link(alice, bob);
        bob.m_6021_(20, 64, 0);
        ClientChainManager.addOrUpdateChain(UUID.randomUUID(), UUID.randomUUID(), 5.0);
        host.restart();
        // The random chain added on the client must be gone after the restart, and bob, 20 away,
        // must be moved to alice.
        assertEquals(alice.m_20182_().toString(), bob.m_20182_().toString());
        assertEquals(1, ClientChainManager.clientChains.size());
        assertTrue(said().contains("[bob] §eTeleported to your chained group."));
        assertTrue(said().contains("[alice] §eA chained partner logged in and was teleported to you."));
    }

    @Test
    void partnersFollowThroughPortals() {
        link(alice, bob);
        ServerLevel nether = host.server.m_129880_(Level.NETHER);
        alice.m_264318_(nether, 8, 70, 8, Set.of(), 0, 0);
        // Alice's move to the nether at (8, 70, 8) must take bob to the same level and place.
        assertEquals(nether, bob.m_9236_());
        assertEquals(new Vec3(8, 70, 8).toString(), bob.m_20182_().toString());
    }

    @Test
    void partnersLandWithAPearl() {
        link(alice, bob);
        new ThrownEnderpearl(overworld, alice, 20, 64, 5).onHit(new HitResult());
        // The pearl landing at (20, 64, 5) moves alice there and bob with her.
        assertEquals(new Vec3(20, 64, 5).toString(), alice.m_20182_().toString());
        assertEquals(alice.m_20182_().toString(), bob.m_20182_().toString());
    }

    @Test
    void clientFollowsChainPackets() {
        UUID a = UUID.randomUUID(), b = UUID.randomUUID(), c = UUID.randomUUID();
        NorveRix.PACKET_HANDLER.send(PacketDistributor.ALL.noArg(), new ChainPacket(a, b, 5.0));
        NorveRix.PACKET_HANDLER.send(PacketDistributor.ALL.noArg(), new ChainPacket(b, a, 7.5));
        NorveRix.PACKET_HANDLER.send(PacketDistributor.ALL.noArg(), new ChainPacket(a, c, 5.0));
        // ChainPacket(b, a, 7.5) replaces the a–b entry rather than adding one, so two chains
        // remain and the first now reads b, a, 7.5.
        assertEquals(2, ClientChainManager.clientChains.size());
        assertEquals(new PlayerChain(b, a, 7.5), ClientChainManager.clientChains.get(0));
        NorveRix.PACKET_HANDLER.send(PacketDistributor.ALL.noArg(), new ChainBreakPacket(c, a));
        // The break packet names c before a and still removes the chain of a and c.
        assertEquals(List.of(new PlayerChain(b, a, 7.5)), ClientChainManager.clientChains);
        // Sent to alice alone, the local player, the reset clears every client chain.
        NorveRix.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> alice), new ChainResetPacket());
        assertTrue(ClientChainManager.clientChains.isEmpty());
    }

    @Test
    void localPlayerIsHeldToTheChain() {
        link(alice, bob);
        bob.m_6021_(12, 64, 0);
        host.tick(40);
        // Bob is put 12 away; after 40 ticks alice must be within the 5 meter length, with 0.01 of
        // slack.
        assertTrue(alice.m_20270_(bob) <= 5.01, "distance " + alice.m_20270_(bob));
    }

    @Test
    void chainIsDrawnBetweenThePlayers() {
        link(alice, bob);
        // The frame is copied because the next render clears and refills the same map.
        Map<RenderType, List<Vector3f>> first = Map.copyOf(host.render(true));
        Map<RenderType, List<Vector3f>> third = host.render(false);
        RenderType type = first.keySet().iterator().next();
        assertEquals("norverix:textures/entity/chain_link.png", type.texture.toString());
        assertNotNull(getClass().getResource("/assets/norverix/textures/entity/chain_link.png"));
        // Each link is one quad of four vertices, so vertex counts are divided by 4.
        int firstLinks = first.values().iterator().next().size() / 4;
        // In first person the local player's own waist ring (14 links) is not drawn.
        assertEquals(firstLinks + 14, third.values().iterator().next().size() / 4);
        // First person must still draw more links than the 14 of the waist ring alone.
        assertTrue(firstLinks > 14);
    }
}

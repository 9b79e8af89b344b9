/*
 * Checks what deaths, respawns and rejoins do to chained players under the vitality and respawn
 * rules, using ModTest's server and, for groups of three, carol chained through bob.
 */
package norverix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

class FateRulesTest extends ModTest {

    @Test
    void withSharedVitalityADeathBreaksEveryChainOfTheGroup() {
        rule(ModGameRules.RESPAWN_TOGETHER, false);
        ServerPlayer carol = chainCarolThroughBob(0);
        alice.m_6074_();
        // Alice's death must reach carol, two links away, and leave no server chain, group or
        // client chain behind.
        assertFalse(carol.m_6084_());
        assertTrue(ChainManager.activeChains.isEmpty());
        assertTrue(ChainManager.connectedGroups.isEmpty());
        assertTrue(ClientChainManager.clientChains.isEmpty());
    }

    @Test
    void withoutSharedVitalityOnlyTheDeadPlayersChainsBreak() {
        rule(ModGameRules.RESPAWN_TOGETHER, false);
        rule(ModGameRules.SHARE_VITALITY, false);
        ServerPlayer carol = chainCarolThroughBob(0);
        alice.m_150109_().m_36054_(new ItemStack(Items.STONE, 5));
        // The tick spreads the 5 stone to bob first, so the counts show that alice's copy is lost
        // and bob keeps his.
        host.tick(1);
        alice.m_6074_();
        assertTrue(bob.m_6084_());
        assertEquals(List.of(ChainManager.findChain(bob.m_20148_(), carol.m_20148_())), ChainManager.activeChains);
        assertEquals(0, count(alice, Items.STONE));
        assertEquals(5, count(bob, Items.STONE));
    }

    @Test
    void respawnSkipsDeadPartners() {
        rule(ModGameRules.SHARE_VITALITY, false);
        ServerPlayer carol = chainCarolThroughBob(7);
        // Bob dies first, so alice's respawn must skip him and put her where carol, at z=7,
        // stands.
        bob.m_6074_();
        alice.m_6074_();
        host.server.m_6846_().respawn(alice);
        assertEquals(carol.m_20182_().toString(), alice.m_20182_().toString());
    }

    @Test
    void joinMovesOnlyPastTheLengthOrFromAnotherLevel() {
        link(alice, bob);
        bob.m_6021_(4.5, 64, 0);
        host.restart();
        // Bob, 4.5 from alice, is within the default length of 5, so rejoining leaves him in
        // place.
        assertEquals(4.5, bob.m_20185_());

        bob.setLevel(host.server.m_129880_(Level.NETHER));
        host.restart();
        // Joining from another level must bring bob to alice's level and position and keep the
        // chain.
        assertEquals(Level.f_46428_, bob.m_9236_().m_46472_());
        assertEquals(alice.m_20182_().toString(), bob.m_20182_().toString());
        assertNotNull(ChainManager.findChain(alice.m_20148_(), bob.m_20148_()));
    }
}

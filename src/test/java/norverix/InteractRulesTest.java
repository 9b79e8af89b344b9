/*
 * Exercises the right-click rules of chaining: length limits, ignored hands and targets, creative
 * mode and a break inside a group of three.
 */
package norverix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

class InteractRulesTest extends ModTest {

    @Test
    void lengthStaysBetweenFiveAndTen() {
        PlayerChain chain = link(alice, bob);
        for (int i = 0; i < 5; i++) use(alice, Items.f_42026_, bob);
        // Linking gives 5 and each use of f_42026_ adds 1, so five uses reach the cap of 10.
        assertEquals(10.0, chain.length);
        hold(alice, Items.f_42026_, 3);
        // At the cap the click is refused with FAIL, the three held items are not spent and alice
        // is told why.
        assertEquals(InteractionResult.FAIL, click(alice, bob, InteractionHand.MAIN_HAND).getCancellationResult());
        assertEquals(10.0, chain.length);
        assertEquals(3, count(alice, Items.f_42026_));
        assertTrue(said().contains("[alice] Chain is already at maximum length."));

        for (int i = 0; i < 5; i++) use(alice, Items.f_42432_, bob);
        // Each use of f_42432_ takes 1 off, so five uses bring 10 down to the floor of 5.
        assertEquals(5.0, chain.length);
        hold(alice, Items.f_42432_, 1);
        assertEquals(InteractionResult.FAIL, click(alice, bob, InteractionHand.MAIN_HAND).getCancellationResult());
        assertEquals(5.0, chain.length);
        assertTrue(said().contains("[alice] Chain is already at minimum length."));
    }

    @Test
    void offHandAndSelfClicksDoNothing() {
        alice.m_21008_(InteractionHand.OFF_HAND, new ItemStack(Items.f_42026_, 2));
        click(alice, bob, InteractionHand.OFF_HAND);
        hold(alice, Items.f_42026_, 2);
        click(alice, alice, InteractionHand.MAIN_HAND);
        // An off-hand click and a click on oneself must neither link nor spend, so the 2 off-hand
        // and 2 main-hand items still count 4.
        assertTrue(ChainManager.activeChains.isEmpty());
        assertEquals(4, count(alice, Items.f_42026_));
    }

    @Test
    void creativeKeepsTheItems() {
        alice.creative = true;
        hold(alice, Items.f_42026_, 1);
        host.use(alice, bob);
        host.use(alice, bob);
        // In creative, linking and then lengthening to 6 leave the one held item unspent.
        assertEquals(6.0, ChainManager.activeChains.get(0).length);
        assertEquals(1, count(alice, Items.f_42026_));
        hold(alice, Items.f_42448_, 1);
        host.tick(1);
        host.use(alice, bob);
        assertTrue(ChainManager.activeChains.isEmpty());
        // Breaking in creative does not spend the f_42448_ either; one is left between the two
        // players.
        assertEquals(1, count(alice, Items.f_42448_) + count(bob, Items.f_42448_));
    }

    @Test
    void breakingSharesOutAcrossTheWholeGroupBeforeItSplits() {
        ServerPlayer carol = chainCarolThroughBob(0);
        holdLavaOverSharedItems();
        host.use(alice, bob);

        assertNull(ChainManager.findChain(alice.m_20148_(), bob.m_20148_()));
        // Only the alice–bob link breaks, yet the 5 stone, 3 wheat and one f_42446_ stay spread
        // over all three players.
        assertEquals(5, count(alice, Items.STONE) + count(bob, Items.STONE) + count(carol, Items.STONE));
        assertEquals(3, count(alice, Items.WHEAT) + count(bob, Items.WHEAT) + count(carol, Items.WHEAT));
        assertEquals(1, count(alice, Items.f_42446_) + count(bob, Items.f_42446_) + count(carol, Items.f_42446_));
    }
}

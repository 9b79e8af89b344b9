/*
 * Checks how a chained pair's shared inventory settles changes made on both sides in one tick, and
 * how turning the sharing rule off and on splits and re-merges the items.
 */
package norverix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

class InventoryRulesTest extends ModTest {

    private static ItemStack held(ServerPlayer player) { return player.getItemInHand(InteractionHand.MAIN_HAND); }

    /**
     * Raises the held stack's m_41773_ value by the given amount; a negative amount lowers it.
     */
    private void wear(ServerPlayer player, int damage) { held(player).m_41721_(held(player).m_41773_() + damage); }

    @Test
    void consensusAddsWearIgnoresSmallRepairsAndTakesTheLaterChange() {
        link(alice, bob);
        hold(alice, Items.f_42432_, 1);
        host.tick(1);
        wear(alice, 3);
        wear(bob, 2);
        host.tick(1);
        // Wear of 3 and 2 in the same tick adds up to 5 on both copies.
        assertEquals(5, held(alice).m_41773_());
        assertEquals(5, held(bob).m_41773_());

        wear(alice, -3);
        host.tick(1);
        // Alice's repair of 3 is dropped, but bob's change of 5 down to 0 is taken and reaches
        // alice.
        assertEquals(5, held(alice).m_41773_());
        wear(bob, -5);
        host.tick(1);
        assertEquals(0, held(alice).m_41773_());

        alice.m_150109_().m_6836_(5, new ItemStack(Items.STONE, 3));
        bob.m_150109_().m_6836_(5, new ItemStack(Items.WHEAT, 2));
        host.tick(1);
        // Different stacks put in slot 5 on each side must end up matching and not empty.
        assertTrue(ItemStack.m_41728_(alice.m_150109_().m_8020_(5), bob.m_150109_().m_8020_(5)));
        assertFalse(alice.m_150109_().m_8020_(5).m_41619_());
    }

    @Test
    void aWornOutToolEmptiesTheSlot() {
        link(alice, bob);
        hold(alice, Items.f_42432_, 1);
        host.tick(1);
        wear(bob, 40);
        host.tick(1);
        // Bob's 40 wear must break the f_42432_ copy, emptying both held slots.
        assertTrue(held(alice).m_41619_());
        assertTrue(held(bob).m_41619_());
    }

    @Test
    void theToolOfAPlayerBreakingABlockIsKept() {
        link(alice, bob);
        hold(alice, Items.f_42432_, 1);
        host.tick(1);
        alice.f_8941_.setDestroyingBlock(true);
        wear(bob, 4);
        host.tick(1);
        // While alice breaks a block, her tool keeps its own wear and bob's 4 is not copied; once
        // she stops, it arrives.
        assertEquals(0, held(alice).m_41773_());
        assertEquals(4, held(bob).m_41773_());

        alice.f_8941_.setDestroyingBlock(false);
        host.tick(1);
        assertEquals(4, held(alice).m_41773_());
    }

    @Test
    void ruleOffDealsOutAndOnAgainMerges() {
        link(alice, bob);
        alice.m_150109_().m_36054_(new ItemStack(Items.STONE, 5));
        alice.m_150109_().m_36054_(new ItemStack(Items.WHEAT, 3));
        host.tick(1);
        rule(ModGameRules.SHARE_INVENTORY, false);
        host.tick(1);
        // With the rule off, the 5 stone and 3 wheat are dealt out between the two rather than
        // copied; on again, each player holds all of them.
        assertEquals(5, count(alice, Items.STONE) + count(bob, Items.STONE));
        assertEquals(3, count(alice, Items.WHEAT) + count(bob, Items.WHEAT));

        rule(ModGameRules.SHARE_INVENTORY, true);
        host.tick(1);
        for (ServerPlayer p : new ServerPlayer[] {alice, bob}) {
            assertEquals(5, count(p, Items.STONE));
            assertEquals(3, count(p, Items.WHEAT));
        }
    }
}

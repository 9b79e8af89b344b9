/*
 * Checks how linked players share health, food and saturation, when sharing counts as being hurt,
 * how water breathing passes between partners and what switching the vitality rule does.
 */
package norverix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import net.minecraft.network.protocol.game.ClientboundHurtAnimationPacket;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;

class VitalityRulesTest extends ModTest {

    @Test
    void changesAreSummedAndClamped() {
        alice.m_21153_(15);
        alice.m_36324_().m_38705_(18);
        link(alice, bob);
        alice.m_21153_(11);
        bob.m_21153_(16);
        alice.m_36324_().m_38705_(20);
        bob.m_36324_().m_38705_(19);
        alice.m_36324_().m_38717_(20);
        bob.m_36324_().m_38717_(10);
        host.tick(1);

        // Linked at 15 health and 18 food, alice's −4 and bob's +1 give 15−4+1 = 12, and food's +2
        // and +1 give 21, clamped to 20.
        assertEquals(12, alice.m_21223_());
        assertEquals(12, bob.m_21223_());
        assertEquals(20, bob.m_36324_().m_38702_());
        assertEquals(20, bob.m_36324_().m_38722_());
    }

    @Test
    void onlyAGroupLossGivesHurtFeedback() {
        alice.m_21153_(10);
        link(alice, bob);
        alice.m_21153_(16);
        bob.m_21153_(8);
        host.tick(1);
        // Linked at 10, alice's +6 and bob's −2 net 14, a gain, so bob gets neither f_20916_ nor a
        // hurt animation packet.
        assertEquals(14, bob.m_21223_());
        assertEquals(0, bob.f_20916_);
        assertTrue(bob.f_8906_.sent.stream().noneMatch(p -> p instanceof ClientboundHurtAnimationPacket));

        alice.m_21153_(10);
        host.tick(1);
        // The drop from 14 to 10 is a group loss, and bob gets both.
        assertEquals(10, bob.f_20916_);
        assertTrue(bob.f_8906_.sent.stream().anyMatch(p -> p instanceof ClientboundHurtAnimationPacket));
    }

    @Test
    void waterBreathingComesOnlyFromAPartnerWithAir() {
        link(alice, bob);
        alice.inWater = true;
        bob.inWater = true;
        host.tick(1);
        assertNull(bob.m_21124_(MobEffects.f_19608_));

        alice.m_7292_(new MobEffectInstance(MobEffects.f_19608_, 100, 0, false, true, true));
        host.tick(1);
        // With both in water, bob gets f_19608_ only once alice has it, and 25 ticks after she
        // loses it his is gone.
        assertNotNull(bob.m_21124_(MobEffects.f_19608_));
        alice.effects.clear();
        host.tick(25);
        assertNull(bob.m_21124_(MobEffects.f_19608_));

        alice.inWater = false;
        host.tick(1);
        // Once she is out of water, alice passes f_19608_ to bob without getting it herself.
        assertNotNull(bob.m_21124_(MobEffects.f_19608_));
        assertNull(alice.m_21124_(MobEffects.f_19608_));
    }

    @Test
    void ruleOffStopsSharingAndOnAgainSetsTheLowest() {
        link(alice, bob);
        rule(ModGameRules.SHARE_VITALITY, false);
        host.tick(1);
        alice.m_21153_(9);
        bob.m_36324_().m_38705_(6);
        host.tick(1);
        assertEquals(20, bob.m_21223_());
        assertEquals(20, alice.m_36324_().m_38702_());

        rule(ModGameRules.SHARE_VITALITY, true);
        host.tick(1);
        // Changes made while the rule was off stay apart; on again, each value drops to the lower
        // of the two, 9 and 6.
        assertEquals(9, bob.m_21223_());
        assertEquals(6, alice.m_36324_().m_38702_());
    }
}

/*
 * Checks that a chained local player holding jump under a higher partner climbs, but not in
 * creative.
 */
package norverix;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import net.minecraft.client.player.LocalPlayer;

class ClientRulesTest extends ModTest {

    private double highestIn60Ticks() {
        double highest = alice.m_20186_();
        for (int i = 0; i < 60; i++) {
            host.tick(1);
            highest = Math.max(highest, alice.m_20186_());
        }
        return highest;
    }

    @Test
    void holdingJumpBelowAPartnerClimbsExceptInCreative() {
        link(alice, bob);
        bob.m_6021_(0.5, 67, 0);
        ((LocalPlayer) alice).f_108618_.f_108572_ = true;
        alice.creative = true;
        // With alice starting from 64 and bob at 67, the creative peak over 60 ticks must stay
        // under 65.5; without creative it must pass 66.5.
        assertTrue(highestIn60Ticks() < 65.5);

        alice.creative = false;
        assertTrue(highestIn60Ticks() > 66.5);
    }
}

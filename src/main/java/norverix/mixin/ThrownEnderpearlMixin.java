/*
 * After a thrown ender pearl's onHit finishes, this checks whether the pearl's owner is a server
 * player listed in one of ChainManager.connectedGroups. If so, it makes three calls on every other
 * member of that group, passing the owner's m_20185_, m_20186_ and m_20189_ values and zeroing
 * values on the member. A member is skipped when it cannot be found by UUID, fails the m_6084_
 * check, or has a different m_9236_ from the owner. The shared connectedGroups state is only read
 * here.
 */
package norverix.mixin;

import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.ThrownEnderpearl;
import net.minecraft.world.phys.HitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import norverix.ChainManager;

@Mixin(ThrownEnderpearl.class)
public abstract class ThrownEnderpearlMixin {

    @Inject(at = @At("TAIL"), method = "onHit")
    private void onPearlTeleport(HitResult result, CallbackInfo ci) {
        ThrownEnderpearl pearl = (ThrownEnderpearl) (Object) this;
        Entity owner = pearl.m_19749_();

        // A null owner, or any owner that is not a ServerPlayer, fails the pattern test and ends
        // the handler.
        if (!(owner instanceof ServerPlayer player)) {
            return;
        }

        // This is a linear scan, and only the first set holding the owner's UUID is used. If no
        // set holds it, group stays null and no member is touched.
        Set<UUID> group = null;
        for (Set<UUID> g : ChainManager.connectedGroups) {
            if (g.contains(player.m_20148_())) {
                group = g;
                break;
            }
        }

        if (group != null) {
            for (UUID partnerUUID : group) {
                // The owner is also in its own group, so it is skipped here.
                if (partnerUUID.equals(player.m_20148_())) continue;
                ServerPlayer partner = player.m_9236_().m_7654_().m_6846_().m_11259_(partnerUUID);
                // The levels are compared by reference, so members in another level are skipped.
                if (partner != null && partner.m_6084_() && partner.m_9236_() == player.m_9236_()) {
                    partner.m_6021_(player.m_20185_(), player.m_20186_(), player.m_20189_());
                    partner.m_20334_(0, 0, 0);
                    partner.f_19789_ = 0;
                }
            }
        }
    }
}

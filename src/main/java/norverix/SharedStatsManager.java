/*
 * Keeps health, food level and saturation in step across each connected group from ChainManager
 * while the SHARE_VITALITY rule is on. tick reads the rule each call; when the rule turns on, it
 * first levels every group down to its lowest values, then runs processGroup for each group.
 * processGroup sums each present member's change since its lastStates baseline, applies that total
 * to every member's baseline, and records new baselines. syncGroupToLowest and processGroup share
 * lastStates.
 */
package norverix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.protocol.game.ClientboundHurtAnimationPacket;
import net.minecraft.network.protocol.game.ClientboundSetHealthPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;

public class SharedStatsManager {
    /**
     * Values recorded for one player after the last sync; each tick's change is measured against
     * them.
     */
    private record PlayerState(float health, int foodLevel, float saturation) {}
    private static final Map<UUID, PlayerState> lastStates = new HashMap<>();
    /**
     * Null until the first tick, which adopts the current rule value, so a world that starts with
     * the rule on is not levelled down.
     */
    private static Boolean wasSharedStatsEnabled = null;

    public static void syncGroupToLowest(ServerLevel level, Set<UUID> group) {
        List<ServerPlayer> players = new ArrayList<>();
        for (UUID uuid : group) {
            ServerPlayer p = level.m_7654_().m_6846_().m_11259_(uuid);
            if (p != null && p.m_6084_()) players.add(p);
        }
        if (players.isEmpty()) return;

        float minHealth = Float.MAX_VALUE;
        // Food and saturation minimums start at 20, so neither minimum can exceed 20.
        int minFood = 20;
        float minSat = 20.0f;

        for (ServerPlayer p : players) {
            if (p.m_21223_() < minHealth) minHealth = p.m_21223_();
            if (p.m_36324_().m_38702_() < minFood) minFood = p.m_36324_().m_38702_();
            if (p.m_36324_().m_38722_() < minSat) minSat = p.m_36324_().m_38722_();
        }

        for (ServerPlayer p : players) {
            boolean changed = false;
            // The 0.01 tolerance keeps float noise from causing a reset and a packet.
            if (Math.abs(p.m_21223_() - minHealth) > 0.01) {
                p.m_21153_(minHealth);
                changed = true;
            }
            if (p.m_36324_().m_38702_() != minFood || p.m_36324_().m_38722_() != minSat) {
                p.m_36324_().m_38705_(minFood);
                p.m_36324_().m_38717_(minSat);
                changed = true;
            }

            if (changed) {
                p.f_8906_.m_9829_(new ClientboundSetHealthPacket(p.m_21223_(), p.m_36324_().m_38702_(), p.m_36324_().m_38722_()));
            }
            // Every present member gets a baseline equal to the levelled values, even if
            // unchanged, so the next processGroup measures from the same starting point.
            lastStates.put(p.m_20148_(), new PlayerState(minHealth, minFood, minSat));
        }
    }

    public static void tick(ServerLevel level) {
        boolean isEnabled = level.m_46469_().m_46207_(ModGameRules.SHARE_VITALITY);
        if (wasSharedStatsEnabled == null) wasSharedStatsEnabled = isEnabled;
        // The transition is checked before the flag is updated; turning the rule off changes no
        // values.
        if (!wasSharedStatsEnabled && isEnabled) {
            for (var group : ChainManager.connectedGroups) syncGroupToLowest(level, group);
        }
        wasSharedStatsEnabled = isEnabled;
        if (!isEnabled) return;
        for (var group : ChainManager.connectedGroups) processGroup(level, group);
    }

    private static void processGroup(ServerLevel level, Set<UUID> group) {
        List<ServerPlayer> players = new ArrayList<>();
        for (UUID uuid : group) {
            ServerPlayer p = level.m_7654_().m_6846_().m_11259_(uuid);
            if (p != null && p.m_6084_()) players.add(p);
            // A member who is away or dead keeps no baseline, so its return is not read as a change.
            else lastStates.remove(uuid);
        }
        // Nor does a member left alone: what it goes through alone is never shared.
        if (players.size() < 2) for (ServerPlayer p : players) lastStates.remove(p.m_20148_());
        // Groups with fewer than two present members share nothing.
        if (players.size() < 2) return;

        // --- MECÁNICA DE RESPIRACIÓN COMPARTIDA ---
        // Si al menos un jugador tiene aire (fuera del agua o con respiración acuática de más de 25 ticks),
        // todos los que están bajo el agua reciben respiración acuática.
        boolean anyoneCanBreath = false;
        for (ServerPlayer p : players) {
            // && binds tighter than ||: a member counts if out of the fluid, or holding the effect
            // with over 25 ticks left. The 21-tick effect given below never exceeds 25, so it
            // cannot make its own holder count.
            if (!p.m_204029_(FluidTags.f_13131_) || p.m_21124_(MobEffects.f_19608_) != null && p.m_21124_(MobEffects.f_19608_).m_19557_() > 25) {
                anyoneCanBreath = true;
                break;
            }
        }

        if (anyoneCanBreath) {
            // Aplicar el efecto a todos los que están bajo el agua
            for (ServerPlayer p : players) {
                if (p.m_204029_(FluidTags.f_13131_)) {
                    // Duración de 21 ticks, ambiente=true, sin partículas ni icono
                    p.m_7292_(new MobEffectInstance(MobEffects.f_19608_, 21, 0, true, false, false));
                }
            }
        }

        float totalHealthDelta = 0;
        int totalFoodDelta = 0;
        float totalSaturationDelta = 0;
        boolean dirty = false;

        for (ServerPlayer player : players) {
            // A member with no baseline uses its current values, so its change reads as zero.
            PlayerState prev = lastStates.getOrDefault(player.m_20148_(), new PlayerState(player.m_21223_(), player.m_36324_().m_38702_(), player.m_36324_().m_38722_()));
            float hDelta = player.m_21223_() - prev.health;
            int fDelta = player.m_36324_().m_38702_() - prev.foodLevel;
            float sDelta = player.m_36324_().m_38722_() - prev.saturation;

            // Changes within 0.001 are ignored, so float drift does not mark the group dirty.
            if (Math.abs(hDelta) > 0.001 || fDelta != 0 || Math.abs(sDelta) > 0.001) {
                totalHealthDelta += hDelta;
                totalFoodDelta += fDelta;
                totalSaturationDelta += sDelta;
                dirty = true;
            }
        }

        if (dirty) {
            for (ServerPlayer player : players) {
                // New values start from each member's baseline, not its current value, so no
                // member's own change is counted twice. Example: baselines 20, A now 17, B now 21
                // → total -2 → both set to 18.
                PlayerState prev = lastStates.getOrDefault(player.m_20148_(), new PlayerState(player.m_21223_(), player.m_36324_().m_38702_(), player.m_36324_().m_38722_()));
                // The upper bound comes from each player, so members with different bounds can end
                // apart.
                float newHealth = Mth.m_14036_(prev.health + totalHealthDelta, 0, player.m_21233_());
                
                // Clamp food level to its maximum (20)
                int newFood = Mth.m_14045_(prev.foodLevel + totalFoodDelta, 0, 20);
                // Saturation is capped at the new food level.
                float newSat = Mth.m_14036_(prev.saturation + totalSaturationDelta, 0.0f, newFood);

                boolean tookDamage = false;
                if (Math.abs(player.m_21223_() - newHealth) > 0.01) {
                    player.m_21153_(newHealth);
                    // Only a group loss beyond 0.1 sets these fields, so healing or rounding does
                    // not.
                    if (totalHealthDelta < -0.1) {
                        player.f_19864_ = true;
                        player.f_20916_ = 10;
                        player.f_20917_ = 10;
                        tookDamage = true;
                    }
                }

                player.m_36324_().m_38705_(newFood);
                player.m_36324_().m_38717_(newSat);

                if (tookDamage) {
                    player.f_8906_.m_9829_(new ClientboundSetHealthPacket(player.m_21223_(), player.m_36324_().m_38702_(), player.m_36324_().m_38722_()));
                    player.f_8906_.m_9829_(new ClientboundHurtAnimationPacket(player));
                    player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_12323_, SoundSource.PLAYERS, 1.0f, 1.0f);
                }
            }
        }
        // Baselines are taken from the actual values after clamping, for every present member,
        // whether or not the group was dirty.
        for (ServerPlayer player : players) lastStates.put(player.m_20148_(), new PlayerState(player.m_21223_(), player.m_36324_().m_38702_(), player.m_36324_().m_38722_()));
    }
}

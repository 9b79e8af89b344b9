package norverix;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Static client copy of chain pairs plus the per-tick pull and climb. addOrUpdateChain keeps at
 * most one entry per unordered pair of players.
 */
public class ClientChainManager {
    public static final List<PlayerChain> clientChains = new ArrayList<>();

    // Physics Constants
    private static final double MAX_PULL_FORCE = 0.35;
    /**
     * Spring force is PULL_STRENGTH times the stretch, capped at MAX_PULL_FORCE. The cap is
     * reached at 3.5 blocks of stretch.
     */
    private static final double PULL_STRENGTH = 0.1;
    /**
     * Scales the spring force only while m_20096_ is false on body1. For example, a stretch of 2
     * gives 0.2, which becomes 0.3.
     */
    private static final double AIR_PULL_MULT = 1.5; // 50% stronger pull in air

    // Climbing Constants
    private static final double CLIMBING_SPEED = 0.05;
    /**
     * Largest gap on each horizontal axis that still allows a climb without f_19862_ being set.
     */
    private static final double CLIMBING_BLOCK_DISTANCE = 1.25;
    /**
     * Wider per-axis allowance that is used only while f_19862_ is set on the climbing body.
     */
    private static final double CLIMBING_WALL_BLOCK_DISTANCE = 15.0;

    /**
     * Counts consecutive ticks in which the local player's m_20096_ is false. A climb needs at
     * least 5.
     */
    private static int ticksInAir = 0;

    /**
     * Pairs are unordered, so (b, a) replaces an existing (a, b) and a length update never leaves
     * a duplicate.
     */
    public static void addOrUpdateChain(UUID player1, UUID player2, double length) {
        clientChains.removeIf(c -> (c.player1.equals(player1) && c.player2.equals(player2)) || (c.player1.equals(player2) && c.player2.equals(player1)));
        clientChains.add(new PlayerChain(player1, player2, length));
    }

    /**
     * Matches the pair in either order; does nothing if it is absent.
     */
    public static void removeChain(UUID player1, UUID player2) {
        clientChains.removeIf(c -> (c.player1.equals(player1) && c.player2.equals(player2)) || (c.player1.equals(player2) && c.player2.equals(player1)));
    }

    public static void clearChains() {
        clientChains.clear();
    }

    public static void register() {
        MinecraftForge.EVENT_BUS.register(ClientChainManager.class);
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase == TickEvent.Phase.END) applyClientPhysics(Minecraft.m_91087_());
    }

    // The chain is drawn once a frame, after the entities, and its batch is ended right away.
    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) return;
        MultiBufferSource.BufferSource buffers = Minecraft.m_91087_().m_91269_().m_110104_();
        ChainRenderPipeline.render(event.getPoseStack(), event.getPartialTick(), buffers);
        buffers.m_109911_();
    }

    // Runs on the client. Applies chain physics to the local player or the vehicle it controls.
    public static void applyClientPhysics(Minecraft client) {
        LocalPlayer me = client.f_91074_;
        // Returning here also skips the air-timer update, so ticksInAir keeps its old value.
        if (me == null || client.f_91073_ == null) return;

        // STATE MANAGEMENT
        if (!me.m_20096_()) {
            ticksInAir++; // Increment timer while flying/falling
        } else {
            ticksInAir = 0; // Reset timer when on ground
        }

        // DETERMINE CONTROLLER (The 'Me' Entity)
        List<Entity> subjects = new ArrayList<>();
        Entity vehicle = me.m_20202_();

        if (vehicle != null) {
            // If mounted, we control the vehicle
            if (vehicle.m_6688_() != me) return; // We are passenger, not the driver
            // When driving, the vehicle's m_20197_ list becomes the subject list instead of the
            // player alone.
            subjects.addAll(vehicle.m_20197_());
        } else {
            // Not mounted, we control ourself
            subjects.add(me);
        }

        // TRACK IF WE HAVE USED OUR CLIMB YET THIS FRAME
        boolean climbedThisFrame = false;

        // The climb flag spans every subject, so at most one climb happens per tick across the
        // whole vehicle group.
        for (Entity subject : subjects) {
            List<Entity> currentPartners = new ArrayList<>();

            // Track the closest partner ABOVE us
            Entity closestPartnerAbove = null;
            double closestDistSq = Double.MAX_VALUE;

            for (PlayerChain chain : clientChains) {
                UUID partnerUUID = null;
                if (chain.player1.equals(subject.m_20148_())) partnerUUID = chain.player2;
                else if (chain.player2.equals(subject.m_20148_())) partnerUUID = chain.player1;

                if (partnerUUID != null) {
                    // Partners not found by m_46003_ are skipped, so a chain to an absent player
                    // exerts no force.
                    Player partner = client.f_91073_.m_46003_(partnerUUID);
                    if (partner != null) {
                        currentPartners.add(partner);

                        // Check if this partner is ABOVE us
                        if (partner.m_20186_() > subject.m_20186_()) {
                            // Squared distance is enough to pick the nearest. Only partners
                            // strictly higher by m_20186_ qualify, and ties do not.
                            double distSq = subject.m_20280_(partner);
                            if (distSq < closestDistSq) {
                                closestDistSq = distSq;
                                closestPartnerAbove = partner;
                            }
                        }
                    }
                }
            }

            for (Entity partner : currentPartners) {
                // Only allow climbing if we haven't climbed yet this frame
                // AND this partner is the closest one above us
                boolean isClosestAbove = (partner == closestPartnerAbove);
                // Other partners still get tension and the hard limit; they just cannot start a
                // climb.
                boolean climbAllowed = !climbedThisFrame && isClosestAbove;

                // Run Physics (and update flag if climb occurred)
                climbedThisFrame |= solvePhysicsForClient(subject, partner, climbAllowed);
            }
        }
    }

    /**
     * Calculates physics between subject and partner.
     * @param canClimb If TRUE, this partner is allowed to trigger the "Climb Up" logic.
     * @return TRUE if climbing occurred, FALSE otherwise.
     */
    private static boolean solvePhysicsForClient(Entity subject, Entity partner, boolean canClimb) {
        // Forces act on the m_20202_ entity when there is one, otherwise on the entity itself.
        Entity body1 = subject.m_20202_() != null ? subject.m_20202_() : subject;
        Entity body2 = partner.m_20202_() != null ? partner.m_20202_() : partner;
        boolean climbedThisFrame = false;

        // Both ends are on the same body, so there is nothing to solve.
        if (body1 == body2) return climbedThisFrame;

        Vec3 pos1 = body1.m_20182_();
        Vec3 pos2 = body2.m_20182_();

        // Distance is measured between bodies, while the length below is looked up by the players'
        // UUIDs.
        double currentDist = pos1.m_82554_(pos2);

        // Performance cap
        if (currentDist > 30) return false;

        // --- Determine Max Length from the synced chain list ---
        double dynamicMax = 6.0;
        // The first match in either order wins. With no match the length stays 6.0.
        for (PlayerChain c : clientChains) {
            boolean isPartner = (c.player1.equals(subject.m_20148_()) && c.player2.equals(partner.m_20148_())) ||
                    (c.player1.equals(partner.m_20148_()) && c.player2.equals(subject.m_20148_()));
            if (isPartner) {
                dynamicMax = c.length;
                break;
            }
        }

        // Adds 2 blocks of slack when only body1's m_20160_ is true. For example, length 6 allows
        // 8 before the hard limit.
        if (body1.m_20160_() && !body2.m_20160_()) {
            dynamicMax += 2.0;
        }

        // Tension starts 0.5 before the limit, so length 6 gives 5.5. Lengths under 0.5 clamp to
        // 0.
        double tensionStart = Math.max(0, dynamicMax - 0.5);

        // --- Climbing Logic ---

        double dx = Math.abs(body2.m_20185_() - body1.m_20185_());
        double dz = Math.abs(body2.m_20189_() - body1.m_20189_());
        boolean canFreeClimb = dx < CLIMBING_BLOCK_DISTANCE && dz < CLIMBING_BLOCK_DISTANCE;
        boolean canWallClimb = (dx < CLIMBING_WALL_BLOCK_DISTANCE && dz < CLIMBING_WALL_BLOCK_DISTANCE) && (body1.f_19862_);

        // Climbing requires:
        // 1. Being below the partner, airborne and not in water or lava
        // 2. Holding jump after at least 5 ticks in the air, outside creative and spectator
        // 3. This partner being allowed to trigger the climb and being close enough
        if (!body1.m_20160_() &&
                body1.m_20186_() < body2.m_20186_() &&
                !body1.m_20096_() &&
                !body1.m_20069_() &&
                !body1.m_20077_() &&
                body1 instanceof LocalPlayer localPlayer &&
                localPlayer.f_108618_.f_108572_ &&
                !localPlayer.m_7500_() &&
                !localPlayer.m_5833_() &&
                ticksInAir >= 5 && // Check timer
                canClimb &&
                (canFreeClimb || canWallClimb)) {

            // Aims one block above the partner's position.
            Vec3 diff = body2.m_20182_().m_82549_(new Vec3(0, 1, 0)).m_82546_(body1.m_20182_());
            Vec3 diffNormal = diff.m_82541_();

            Vec3 curMovement = body1.m_20184_();
            double climbAccel = 0.09;

            // Adds 0.09 but caps at 0.05, so a fall slows over several ticks. For example, -0.3
            // becomes -0.21 and 0.02 becomes 0.05.
            double newY = Math.min(curMovement.f_82480_ + climbAccel, CLIMBING_SPEED);
            double horizontalPull = 0.05;
            // The horizontal nudge of 0.05 toward the target is added to the existing motion
            // without a cap.
            double newX = curMovement.f_82479_ + diffNormal.f_82479_ * horizontalPull;
            double newZ = curMovement.f_82481_ + diffNormal.f_82481_ * horizontalPull;

            body1.m_20334_(newX, newY, newZ);

            // Plays the sound on every 20th value of f_19797_ while climbing.
            if (body1.f_19797_ % 20 == 0) {
                body1.m_5496_(SoundEvents.f_11746_, 0.5f, 1.5f);
            }

            climbedThisFrame = true; // MARK THAT WE USED THE CLIMB
        } else if (currentDist > tensionStart && (body1.m_20160_() || !body1.m_6047_())) {
            Vec3 direction = pos2.m_82546_(pos1).m_82541_();
            double stretch = currentDist - tensionStart;

            // Example: length 6 and distance 7 give a stretch of 1.5, so the force is 0.15, or
            // 0.225 when airborne.
            double springForce = Math.min(PULL_STRENGTH * stretch, MAX_PULL_FORCE);
            if (!body1.m_20096_()) springForce *= AIR_PULL_MULT;

            body1.m_20256_(body1.m_20184_().m_82549_(direction.m_82490_(springForce)));
        }

        // --- Hard Constraint ---
        if (currentDist > dynamicMax) {
            // The direction points from body1 toward the partner.
            Vec3 direction = pos2.m_82546_(pos1).m_82541_();

            // 1. Remove velocity pointing away from the partner
            Vec3 myVel = body1.m_20184_();
            double dot = myVel.m_82526_(direction);
            if (dot < 0) {
                // A negative dot means motion away from the partner. Only that component is
                // removed, and sideways motion is kept.
                body1.m_20256_(myVel.m_82546_(direction.m_82490_(dot)));
            }

            // 2. Snap back toward the allowed distance
            Vec3 targetPos = pos2.m_82546_(direction.m_82490_(dynamicMax));
            // The target lies dynamicMax from the partner on the current line. For example,
            // distance 8 with limit 6 gives an error of 2, so the body moves 1 this tick.
            Vec3 error = targetPos.m_82546_(pos1);

            // If we are on the ground, replace the Y correction with a slight downward push
            if (body1.m_20096_()) {
                // While m_20096_ is true, the vertical correction is replaced by a small constant.
                error = new Vec3(error.f_82479_, -0.01, error.f_82481_);
            }

            // Smoothly move by 50% of the required fix toward the target position
            body1.m_6478_(MoverType.PLAYER, error.m_82490_(0.5));
        }

        return climbedThisFrame;
    }
}

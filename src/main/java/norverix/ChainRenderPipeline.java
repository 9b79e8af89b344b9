/*
 * Draws each chain known to the client as a sagging textured strand between two players' waists,
 * plus a ring of links around each player's waist. render resolves both players of every chain in
 * the client world, swaps them so the local player is always p1, computes waist positions and
 * light per player, then draws the strand and the two rings, skipping the local player's ring in
 * first person. Each drawing step translates relative to the camera position, pushes and pops the
 * pose stack in matched pairs, and sends every quad through a single buffer bound to the chain
 * texture.
 */
package norverix;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public class ChainRenderPipeline {

    /**
     * Texture path is resolved under the mod's own namespace.
     */
    private static final ResourceLocation CHAIN_TEXTURE = new ResourceLocation(NorveRix.MOD_ID, "textures/entity/chain_link.png");

    public static void render(PoseStack poseStack, float tickDelta, MultiBufferSource bufferSource) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null || ClientChainManager.clientChains.isEmpty()) return;

        // One consumer for the chain texture is obtained per frame and shared by all chains.
        VertexConsumer consumer = bufferSource.m_6299_(RenderType.m_110458_(CHAIN_TEXTURE));
        Vec3 cameraPos = mc.f_91063_.m_109153_().m_90583_();

        boolean isFirstPerson = mc.f_91066_.m_92176_().m_90612_();

        for (PlayerChain chain : ClientChainManager.clientChains) {
            Player p1 = mc.f_91073_.m_46003_(chain.player1);
            Player p2 = mc.f_91073_.m_46003_(chain.player2);

            // Chains whose players are not both loaded on this client are skipped.
            if (p1 == null || p2 == null) continue;

            // Swapping makes the strand start at the local player and light it with the local
            // player's light, since only light1 reaches renderSaggingChain.
            if (p2 == mc.f_91074_) {
                Player temp = p1;
                p1 = p2;
                p2 = temp;
            }

            Vec3 pos1 = getWaistPos(p1, tickDelta);
            Vec3 pos2 = getWaistPos(p2, tickDelta);

            int light1 = getLight(p1);
            int light2 = getLight(p2);

            renderSaggingChain(poseStack, consumer, pos1, pos2, cameraPos, light1, chain.length, tickDelta);

            if (p1 != mc.f_91074_ || !isFirstPerson) {
                renderWaistChain(poseStack, consumer, p1, pos1, cameraPos, tickDelta, light1);
            }

            if (p2 == mc.f_91074_ && isFirstPerson) continue;
            renderWaistChain(poseStack, consumer, p2, pos2, cameraPos, tickDelta, light2);
        }
    }

    /**
     * The strand is a quadratic Bézier curve from start to end with mid as its control point.
     * Example: chain length 5 with the players 3 apart gives slack 2 and sag min(0.8, 1.7) = 0.8;
     * since the curve's middle is the average of start, twice mid and end over four, it hangs only
     * 0.4 below the straight line.
     */
    private static void renderSaggingChain(PoseStack poseStack, VertexConsumer consumer, Vec3 start, Vec3 end, Vec3 cameraPos, int light, double maxChainLength, float tickDelta) {
        double sagMultiplier = 0.4;
        double currentDist = start.m_82554_(end);
        // A taut or overstretched chain has slack 0, so it is drawn straight with no sag or sway.
        double slack = Math.max(0, maxChainLength - currentDist);

        double sag = 0;
        if (slack > 0) {
            // The 1.7 cap is reached at 4.25 blocks of slack.
            sag = Math.min(slack * sagMultiplier, 1.7);
        }

        double swayX = 0;
        double swayZ = 0;

        if (slack > 0) {
            double swayIntensity = Math.min(1.0, slack / 3.0); // Full sway at 3 or more blocks of slack
            Minecraft mc = Minecraft.m_91087_();
            // World time plus the partial tick keeps the sway smooth between ticks; without a
            // world the time is 0.
            double time = mc.f_91073_ != null ? mc.f_91073_.m_46467_() + tickDelta : 0;

            // Two sine waves with different speeds/patterns for realistic drift
            swayX = Math.sin(time * 0.1) * 0.05 * swayIntensity;
            // At most 0.05 blocks each way, and the Z wave runs at 0.8 of the X speed so the two
            // drift out of phase.
            swayZ = Math.cos(time * 0.1 * 0.8) * 0.05 * swayIntensity;
        }

        Vec3 mid = new Vec3(
                (start.f_82479_ + end.f_82479_) / 2.0 + swayX,
                (start.f_82480_ + end.f_82480_) / 2.0 - sag,
                (start.f_82481_ + end.f_82481_) / 2.0 + swayZ
        );

        float halfWidth = 0.1F;
        float linkLength = 0.2F;
        // Links are spaced 0.122 apart while each is 0.2 long, so consecutive links overlap.
        float stepSize = Math.max(linkLength * 0.61f, 0.01f);

        // Control-point offsets for the curve's derivative, 2(1−t)(mid−start) + 2t(end−mid), used
        // below to measure speed along the curve.
        double cxA = mid.f_82479_ - start.f_82479_;
        double cyA = mid.f_82480_ - start.f_82480_;
        double czA = mid.f_82481_ - start.f_82481_;
        double bxC = end.f_82479_ - mid.f_82479_;
        double byC = end.f_82480_ - mid.f_82480_;
        double bzC = end.f_82481_ - mid.f_82481_;

        double t = 0;
        int linkIndex = 0;

        Vec3 currentPos = start;

        while (t < 1.0) {
            double dx = 2.0 * (1.0 - t) * cxA + 2.0 * t * bxC;
            double dy = 2.0 * (1.0 - t) * cyA + 2.0 * t * byC;
            double dz = 2.0 * (1.0 - t) * czA + 2.0 * t * bzC;
            double speed = Math.sqrt(dx * dx + dy * dy + dz * dz);

            // Dividing the step by the curve's speed advances t by roughly stepSize of arc length.
            // If start, mid and end coincide, speed is 0, the division gives infinity, t clamps to
            // 1, the next point equals the current one and the loop breaks.
            t = Math.min(1.0, t + (stepSize / speed));

            double u = 1 - t;
            Vec3 nextPos = new Vec3(
                    u * u * start.f_82479_ + 2 * u * t * mid.f_82479_ + t * t * end.f_82479_,
                    u * u * start.f_82480_ + 2 * u * t * mid.f_82480_ + t * t * end.f_82480_,
                    u * u * start.f_82481_ + 2 * u * t * mid.f_82481_ + t * t * end.f_82481_
            );

            Vec3 diff = nextPos.m_82546_(currentPos);
            double segmentLen = diff.m_82553_();

            if (segmentLen < 0.001) break;

            Vec3 direction = diff.m_82541_();

            poseStack.m_85836_();
            poseStack.m_85837_(currentPos.f_82479_ - cameraPos.f_82479_, currentPos.f_82480_ - cameraPos.f_82480_, currentPos.f_82481_ - cameraPos.f_82481_);

            // Yaw from atan2(x, z) and pitch from asin(−y) turn the local +Z axis onto the
            // segment's direction; the roll then alternates between 70 and 160 on even and odd
            // links.
            poseStack.m_252781_(Axis.f_252436_.m_252961_((float) Math.atan2(direction.f_82479_, direction.f_82481_)));
            poseStack.m_252781_(Axis.f_252529_.m_252961_((float) Math.asin(-direction.f_82480_)));
            poseStack.m_252781_(Axis.f_252403_.m_252977_((linkIndex % 2 != 0) ? 160.0F : 70.0F));

            // The quad lies flat in local y = 0, 0.2 wide and running linkLength along +Z, so each
            // link starts at currentPos and is drawn at full length even when the last segment is
            // shorter.
            drawQuad(consumer, poseStack.m_85850_().m_252922_(), poseStack.m_85850_().m_252943_(),
                    -halfWidth, 0, 0,
                    halfWidth, 0, linkLength,
                    1.0F, light);

            poseStack.m_85849_();
            currentPos = nextPos;
            linkIndex++;
        }
    }

    /**
     * Four corners in winding order, with u going 0 to 1 across the width and v going 0 to vMax
     * along the length.
     */
    private static void drawQuad(VertexConsumer consumer, Matrix4f pose, Matrix3f normal, float x1, float y1, float z1, float x2, float y2, float z2, float vMax, int light) {
        addVertex(consumer, pose, normal, x1, y1, z1, 0, 0, light);
        addVertex(consumer, pose, normal, x1, y1, z2, 0, vMax, light);
        addVertex(consumer, pose, normal, x2, y2, z2, 1, vMax, light);
        addVertex(consumer, pose, normal, x2, y2, z1, 1, 0, light);
    }

    private static void addVertex(VertexConsumer consumer, Matrix4f pose, Matrix3f normalMatrix, float x, float y, float z, float u, float v, int light) {
        // The same +Y normal, turned by the normal matrix, is given to all four vertices.
        Vector3f normalVec = new Vector3f(0.0F, 1.0F, 0.0F);
        normalVec.mul(normalMatrix);

        // White, fully opaque colour leaves the texture untinted.
        consumer.m_252986_(pose, x, y, z)
                .m_6122_(255, 255, 255, 255)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(light)
                .m_5601_(normalVec.x(), normalVec.y(), normalVec.z())
                .m_5752_();
    }

    /**
     * Starts from the player's position at tickDelta and adds an offset chosen by pose; a sleeping
     * player with a bed direction returns early, 0.6 opposite that direction and 0.1 up.
     */
    private static Vec3 getWaistPos(Player player, float tickDelta) {
        Vec3 pos = player.m_20318_(tickDelta);
        Pose pose = player.m_20089_();

        if (pose == Pose.SLEEPING) {
            Direction bedDir = player.m_21259_();
            if (bedDir != null) {
                return pos.m_82520_(bedDir.m_122429_() * -0.6, 0.1, bedDir.m_122431_() * -0.6);
            }
        }

        float bodyRot = Mth.m_14179_(tickDelta, player.f_20884_, player.f_20883_);
        // Forward vector from the body yaw: yaw 0 gives (0, 1), pointing along +Z, and yaw 90
        // gives (−1, 0).
        double fwdX = -Math.sin(bodyRot * ((float)Math.PI / 180F));
        double fwdZ = Math.cos(bodyRot * ((float)Math.PI / 180F));

        // Default is 0.9 up with no forward shift; crouching, for example, gives 0.75 up and 0.25
        // backward along the forward vector.
        double yOffset = 0.9;
        double forwardOffset = 0.0;

        if (pose == Pose.CROUCHING) {
            yOffset = 0.75;
            forwardOffset = -0.25;
        } else if (pose == Pose.SWIMMING) {
            yOffset = 0.3;
        } else if (pose == Pose.FALL_FLYING) {
            yOffset = 0.1;
            forwardOffset = 0.6;
        } else if (player.m_20159_()) {
            yOffset = 0.8;
            forwardOffset = -0.1;
        }

        return pos.m_82520_(fwdX * forwardOffset, yOffset, fwdZ * forwardOffset);
    }

    private static int getLight(Player player) {
        int blockLight = player.m_9236_().m_45517_(LightLayer.BLOCK, player.m_20183_());
        int skyLight = player.m_9236_().m_45517_(LightLayer.SKY, player.m_20183_());
        // Packs sky light from bit 20 and block light from bit 4: sky 15 and block 7 give 15728640
        // | 112 = 15728752.
        return (skyLight << 20) | (blockLight << 4);
    }

    /**
     * Draws links around a 0.55 by 0.3 rectangle centred on the waist, turned by the interpolated
     * body yaw.
     */
    private static void renderWaistChain(PoseStack poseStack, VertexConsumer consumer, Player player, Vec3 waistPos, Vec3 cameraPos, float tickDelta, int light) {
        poseStack.m_85836_();

        // Move to the waist, relative to the camera
        poseStack.m_85837_(waistPos.f_82479_ - cameraPos.f_82479_, waistPos.f_82480_ - cameraPos.f_82480_, waistPos.f_82481_ - cameraPos.f_82481_);
        poseStack.m_252781_(Axis.f_252392_.m_252977_(Mth.m_14179_(tickDelta, player.f_20884_, player.f_20883_)));

        float linkLength = 0.2F;
        float stepSize = linkLength * 0.61f;

        float wX = 0.275F;
        float wZ = 0.15F;

        // With stepSize 0.122, the 0.55 side needs round(4.51) = 5 links and the 0.3 side
        // round(2.46) = 2, so 14 links in all, spaced 0.11 and 0.15 apart.
        int linksX = Math.max(1, Math.round((wX * 2) / stepSize));
        int linksZ = Math.max(1, Math.round((wZ * 2) / stepSize));
        float stepX = (wX * 2) / linksX;
        float stepZ = (wZ * 2) / linksZ;

        // Walks the four sides in turn, the −Z side toward +X, the +X side toward +Z, the +Z side
        // toward −X and the −X side toward −Z, placing each link in the middle of its slot.
        for (int i = 0; i < (linksX + linksZ) * 2; i++) {
            float x = 0, z = 0, yaw = 0;

            if (i < linksX) {
                x = -wX + i * stepX + stepX / 2; z = -wZ; yaw = -90;
            } else if (i < linksX + linksZ) {
                x = wX; z = -wZ + (i - linksX) * stepZ + stepZ / 2; yaw = 0;
            } else if (i < 2 * linksX + linksZ) {
                x = wX - (i - (linksX + linksZ)) * stepX - stepX / 2; z = wZ; yaw = 90;
            } else {
                x = -wX; z = wZ - (i - (2 * linksX + linksZ)) * stepZ - stepZ / 2; yaw = 180;
            }

            poseStack.m_85836_();
            poseStack.m_252880_(x, 0, z);
            poseStack.m_252781_(Axis.f_252436_.m_252977_(yaw));
            // Moving back half a link centres the quad, which spans z 0 to linkLength, on its
            // slot.
            poseStack.m_252880_(0, 0, -linkLength / 2.0f);

            // Alternates between 45 and 135 on even and odd links.
            poseStack.m_252781_(Axis.f_252403_.m_252977_((i % 2 != 0) ? 45.0F + 90.0F : 45.0F));

            drawQuad(consumer, poseStack.m_85850_().m_252922_(), poseStack.m_85850_().m_252943_(), -0.1F, 0, 0, 0.1F, 0, linkLength, 1.0F, light);

            poseStack.m_85849_();
        }
        // Matches the push at the start of this method.
        poseStack.m_85849_();
    }
}

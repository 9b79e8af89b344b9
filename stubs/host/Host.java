// The stand-in host: plays the part of Minecraft and Forge for NorveRix. It loads the mod as Forge does,
// starts the server, and turns each command read from standard input (what a player or the game does)
// into the call or event that the game makes. The mod's own code does the rest.
package host;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.joml.Vector3f;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.projectile.ThrownEnderpearl;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import norverix.ChainManager;
import norverix.ClientChainManager;
import norverix.NorveRix;
import norverix.PlayerChain;

public class Host {
    private static boolean modLoaded;
    private final GameRules rules = new GameRules();
    private final Map<String, CompoundTag> world = new HashMap<>();
    public final Map<String, ServerPlayer> players = new LinkedHashMap<>();
    public MinecraftServer server;

    /** Forge loads the mod once a game: it constructs the @Mod class, then posts common setup on its bus. */
    public static Host start() {
        if (!modLoaded) {
            new NorveRix();
            // Only common setup is posted to the mod bus; Forge also fires other lifecycle events,
            // such as client setup, when it loads a mod.
            FMLJavaModLoadingContext.get().getModEventBus().post(new FMLCommonSetupEvent());
            modLoaded = true;
        }
        Minecraft.m_91087_().f_91074_ = null;
        Minecraft.m_91087_().f_91073_ = null;
        Host host = new Host();
        host.server = new MinecraftServer(host.rules, host.world);
        host.server.start();
        return host;
    }

    public static void main(String[] args) throws Exception {
        Host host = start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            try {
                host.run(line.trim().split("\\s+"));
            } catch (RuntimeException e) {
                System.out.println("error: " + e);
            }
        }
        host.server.stop();
    }

    /** The first to join is this machine's player: the client's local player. */
    public ServerPlayer join(String name, double x, double y, double z) {
        ServerLevel overworld = server.m_129783_();
        Minecraft mc = Minecraft.m_91087_();
        // Here the first joiner is one object serving as both the server player and the client's
        // local player; in Minecraft, LocalPlayer is a separate client-side entity, not a
        // ServerPlayer.
        ServerPlayer player = mc.f_91074_ == null ? new LocalPlayer(overworld, name, x, y, z) : new ServerPlayer(overworld, name, x, y, z);
        if (player instanceof LocalPlayer local) {
            mc.f_91074_ = local;
            mc.f_91073_ = new ClientLevel(local);
        }
        players.put(name, player);
        server.m_6846_().placeNewPlayer(player);
        return player;
    }

    /** Each game tick: every level's tick, then the client's. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            server.tick();
            Minecraft.m_91087_().tick();
        }
    }

    /** The server stops and saves; a new one starts on the same world, and the players join again. */
    public void restart() {
        server.stop();
        server = new MinecraftServer(rules, world);
        server.start();
        // The same player objects rejoin the new server, whereas Minecraft builds a new
        // ServerPlayer on each login.
        for (ServerPlayer p : players.values()) server.m_6846_().placeNewPlayer(p);
    }

    /** A right-click on a player: the main hand, then the off hand unless the main hand's use succeeded. */
    public void use(ServerPlayer player, Entity target) {
        for (InteractionHand hand : InteractionHand.values()) {
            PlayerInteractEvent.EntityInteract event = new PlayerInteractEvent.EntityInteract(player, hand, target);
            // Only a cancelled event with SUCCESS stops the loop, and an uncancelled one leads to
            // no further interaction; in the game, any result that consumes the action stops it,
            // and an uncancelled event goes on to the entity's own interaction.
            if (MinecraftForge.EVENT_BUS.post(event) && event.getCancellationResult() == InteractionResult.SUCCESS) return;
        }
    }

    /** One frame: each stage posted in turn; returns what the render buffers drew. */
    public Map<RenderType, List<Vector3f>> render(boolean firstPerson) {
        Minecraft mc = Minecraft.m_91087_();
        mc.f_91066_.cameraType = firstPerson ? CameraType.FIRST_PERSON : CameraType.THIRD_PERSON_BACK;
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        buffers.drawn.clear();
        PoseStack poseStack = new PoseStack();
        for (RenderLevelStageEvent.Stage stage : RenderLevelStageEvent.Stage.values()) {
            // Every stage shares one pose stack and a fixed partial tick of 1.0, where the game
            // passes each frame's own partial tick.
            MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, poseStack, 1.0f));
        }
        return buffers.drawn;
    }

    private void run(String[] a) {
        switch (a[0]) {
            case "join" -> join(a[1], a.length > 4 ? d(a[2]) : 0, a.length > 4 ? d(a[3]) : Level.GROUND_Y, a.length > 4 ? d(a[4]) : 0);
            case "give" -> player(a[1]).m_150109_().m_36054_(stack(a));
            case "hold" -> {
                Inventory inventory = player(a[1]).m_150109_();
                inventory.m_6836_(inventory.f_35977_, stack(a));
            }
            case "use" -> use(player(a[1]), player(a[2]));
            case "move" -> player(a[1]).walkingTo = new Vec3(d(a[2]), d(a[3]), d(a[4]));
            case "tick" -> tick(a.length > 1 ? Integer.parseInt(a[1]) : 1);
            case "health" -> {
                if (d(a[2]) > 0) player(a[1]).m_21153_((float) d(a[2]));
                else player(a[1]).m_6074_();
            }
            case "food" -> {
                player(a[1]).m_36324_().m_38705_(Integer.parseInt(a[2]));
                if (a.length > 3) player(a[1]).m_36324_().m_38717_((float) d(a[3]));
            }
            case "water" -> player(a[1]).inWater = on(a[2]);
            case "mine" -> player(a[1]).f_8941_.setDestroyingBlock(on(a[2]));
            case "wear" -> {
                ItemStack held = player(a[1]).getItemInHand(InteractionHand.MAIN_HAND);
                held.m_41721_(held.m_41773_() + Integer.parseInt(a[2]));
                if (held.m_41773_() >= held.m_41776_()) held.m_41774_(1);
            }
            case "jump" -> ((LocalPlayer) player(a[1])).f_108618_.f_108572_ = on(a[2]);
            case "creative" -> player(a[1]).creative = on(a[2]);
            case "die" -> player(a[1]).m_6074_();
            case "respawn" -> server.m_6846_().respawn(player(a[1]));
            case "portal" -> {
                ServerPlayer p = player(a[1]);
                ServerLevel to = null;
                for (ServerLevel level : server.getAllLevels()) if (level.m_46472_().location().getPath().equals(a[2])) to = level;
                p.m_264318_(to, p.m_20185_(), p.m_20186_(), p.m_20189_(), Set.of(), p.m_146908_(), p.m_146909_());
            }
            case "pearl" -> {
                ServerPlayer p = player(a[1]);
                new ThrownEnderpearl(p.m_9236_(), p, d(a[2]), d(a[3]), d(a[4])).onHit(new HitResult());
            }
            case "crop" -> server.m_129783_().m_7731_(new BlockPos(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3])),
                    Blocks.WHEAT.m_52289_(Integer.parseInt(a[4])), 3);
            case "gamerule" -> {
                GameRules.BooleanValue rule = (GameRules.BooleanValue) rules.getRule(GameRules.KEYS.get(a[1]));
                if (a.length > 2) rule.set(on(a[2]));
                System.out.println(a[1] + " = " + rule.get());
            }
            case "restart" -> restart();
            case "render" -> showFrame(a.length < 2 || !a[1].equals("third"));
            case "show" -> show(player(a[1]));
            case "chains" -> showChains();
            case "world" -> showWorld();
            default -> System.out.println("unknown command: " + a[0]);
        }
    }

    private ServerPlayer player(String name) {
        ServerPlayer p = players.get(name);
        if (p == null) throw new IllegalArgumentException("no player " + name);
        return p;
    }

    private static ItemStack stack(String[] a) {
        if (!Items.BY_NAME.containsKey(a[2])) throw new IllegalArgumentException("no item " + a[2] + "; items: " + Items.BY_NAME.keySet());
        return new ItemStack(Items.BY_NAME.get(a[2]), a.length > 3 ? Integer.parseInt(a[3]) : 1);
    }

    private static double d(String s) { return Double.parseDouble(s); }

    private static boolean on(String s) { return s.equals("on") || s.equals("true"); }

    private String name(UUID id) {
        for (ServerPlayer p : players.values()) if (p.m_20148_().equals(id)) return p.m_7755_().getString();
        return id.toString();
    }

    private void showFrame(boolean firstPerson) {
        Map<RenderType, List<Vector3f>> drawn = render(firstPerson);
        Vec3 camera = Minecraft.m_91087_().f_91063_.m_109153_().m_90583_();
        drawn.forEach((type, vertices) -> {
            double lowest = vertices.stream().mapToDouble(v -> v.y).min().orElse(Double.NaN) + camera.f_82480_;
            System.out.printf("drew %d links with %s; the lowest link is at y=%.2f%n", vertices.size() / 4,
                    type.texture, lowest);
        });
        if (drawn.isEmpty()) System.out.println("drew nothing");
    }

    private void show(ServerPlayer p) {
        System.out.printf("%s in %s at %s, motion %s, health %.1f, food %d, saturation %.1f%s%n", p.m_7755_().getString(),
                p.m_9236_().m_46472_(), p.m_20182_(), p.m_20184_(), p.m_21223_(), p.m_36324_().m_38702_(), p.m_36324_().m_38722_(),
                p.m_6084_() ? "" : ", dead");
        p.effects.values().forEach(e -> System.out.println("  effect " + e.effect.name() + " for " + e.m_19557_() + " ticks"));
        for (int i = 0; i < p.m_150109_().m_6643_(); i++) {
            ItemStack s = p.m_150109_().m_8020_(i);
            if (!s.m_41619_()) System.out.println("  slot " + i + (i == p.m_150109_().f_35977_ ? " (held)" : "") + ": " + s);
        }
    }

    private void showChains() {
        for (PlayerChain c : ChainManager.activeChains) System.out.println("server chain " + name(c.player1) + " - " + name(c.player2) + " " + c.length);
        for (var group : ChainManager.connectedGroups) System.out.println("group " + group.stream().map(this::name).toList());
        for (PlayerChain c : ClientChainManager.clientChains) System.out.println("client chain " + name(c.player1) + " - " + name(c.player2) + " " + c.length);
    }

    private void showWorld() {
        server.m_129783_().blocks.forEach((pos, state) -> System.out.println("crop at " + pos + " age " + state.age()));
        for (ServerLevel level : server.getAllLevels()) {
            for (Entity e : level.entities) if (e instanceof ItemEntity item) System.out.println("item " + item.stack + " in " + level.m_46472_() + " at " + e.m_20182_());
        }
    }
}

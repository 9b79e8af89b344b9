/*
 * Keeps the server's chains between players in memory, groups chained players into connected sets,
 * and drives per-tick work from the Overworld tick. On server start the list is rebuilt from
 * copies of the saved ChainState and the groups are recomputed; on stopping the list is saved and
 * both static lists are emptied. addChain and removeChain each change activeChains, rebuild
 * connectedGroups with updateGroups and then save, so the groups match the chains only after
 * updateGroups has run. Each Overworld tick runs the stats and inventory managers first and then
 * harvests crops along chains whose players are moving.
 */
package norverix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class ChainManager {

    // THE EXPOSED VARIABLES - These stay loaded ONLY when the server is running!
    public static final List<PlayerChain> activeChains = new ArrayList<>();
    /**
     * Derived from activeChains and rebuilt from scratch by updateGroups: each set is one
     * connected component of the chain graph, so a player belongs to at most one set and a player
     * with no chain belongs to none.
     */
    public static final List<Set<UUID>> connectedGroups = new ArrayList<>();

    public static void register() {
        // The class object is registered, so the static @SubscribeEvent methods below are the
        // listeners.
        MinecraftForge.EVENT_BUS.register(ChainManager.class);
    }

    // --- THE ONLY TICK EVENT ---
    @SubscribeEvent
    public static void onWorldTick(TickEvent.LevelTickEvent event) {
        // Only the START phase of server-side levels passes, so client levels and the END phase do
        // nothing here.
        if (event.phase == TickEvent.Phase.START && event.level instanceof ServerLevel level) {
            // Only run the ticks on the Overworld, so they run once per server tick
            if (level.m_46472_() == Level.f_46428_) {
                // Tick decoupled managers
                SharedStatsManager.tick(level);
                SharedInventoryManager.tick(level);

                // Tick the harvesting logic
                tickCropHarvesting(level);
            }
        }
    }

    // --- SERVER LIFECYCLE EVENTS ---
    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        System.out.println("NorveRix: [EVENT] Server Started. Loading chains...");
        // Chains are read from the Overworld's storage regardless of which level later ticks or
        // saves them.
        ServerLevel overworld = event.getServer().m_129783_();

        ChainState state = ChainState.getServerState(overworld);
        activeChains.clear();
        // Each saved chain is copied rather than shared, so in-place edits to live chains do not
        // touch the saved list until saveState compares and copies them back.
        for (PlayerChain chain : state.chains) activeChains.add(new PlayerChain(chain.player1, chain.player2, chain.length));

        updateGroups();
        System.out.println("NorveRix: [LOAD] Loaded " + activeChains.size() + " chains.");
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        System.out.println("NorveRix: [EVENT] Server Stopping. Saving...");
        ServerLevel overworld = event.getServer().m_129783_();
        // Saving has to come before the clear below, or an empty list would be compared against
        // the saved data.
        saveState(overworld);

        // Crucial: Wipe the static lists so they don't leak into the next world load
        activeChains.clear();
        connectedGroups.clear();
        System.out.println("NorveRix: [CLEANUP] Static data cleared.");
    }

    // --- CHAIN MUTATORS ---
    public static void addChain(ServerLevel level, PlayerChain chain) {
        // Called before the new chain enters activeChains and before the groups are rebuilt.
        SharedInventoryManager.joinGroups(level, chain.player1, chain.player2);

        activeChains.add(chain);
        updateGroups();

        // FORCE SYNC: Instantly sync the merged group to its lowest stats
        for (Set<UUID> group : connectedGroups) {
            // After updateGroups both ends sit in the same merged set, so a match on either player
            // finds it, and only that first match is synced.
            if (group.contains(chain.player1) || group.contains(chain.player2)) {
                SharedStatsManager.syncGroupToLowest(level, group);
                break; // Found the merged group, no need to keep checking
            }
        }

        saveState(level);
    }

    // Default split, distributes the shared inventory
    public static void removeChain(ServerLevel level, PlayerChain chain, ServerPlayer excludePlayer, ServerPlayer... knownPlayers) {
        // Delegates with distributeInventory set to true.
        removeChain(level, chain, excludePlayer, true, knownPlayers);
    }

    // Detailed split, allows skipping the inventory distribution
    public static void removeChain(ServerLevel level, PlayerChain chain, ServerPlayer excludePlayer, boolean distributeInventory, ServerPlayer... knownPlayers) {
        // The group holding both ends is found before the chain is removed, because the rebuild
        // below may split it; if the chain is not in any group, targetGroup stays null and no
        // inventory is distributed.
        Set<UUID> targetGroup = null;
        for (Set<UUID> group : connectedGroups) {
            if (group.contains(chain.player1) && group.contains(chain.player2)) {
                targetGroup = group;
                break;
            }
        }

        if (targetGroup != null) {
            // Distribution needs both the SHARE_INVENTORY game rule and the caller's flag.
            if (level.m_46469_().m_46207_(ModGameRules.SHARE_INVENTORY) && distributeInventory) {
                SharedInventoryManager.distributeGroupInventory(level, targetGroup, excludePlayer, knownPlayers);
            }
        }

        // Removes the first element equal to chain; if none matches, the list is unchanged but
        // groups are still rebuilt and a save is still attempted.
        activeChains.remove(chain);
        updateGroups();

        saveState(level);
    }
    // --- GRAPH LOGIC ---
    public static void updateGroups() {
        connectedGroups.clear();

        // Undirected adjacency: a chain A–B adds B to A's set and A to B's, and duplicate chains
        // between the same pair collapse in the sets.
        Map<UUID, Set<UUID>> adjacency = new HashMap<>();
        for (PlayerChain chain : activeChains) {
            adjacency.computeIfAbsent(chain.player1, k -> new HashSet<>()).add(chain.player2);
            adjacency.computeIfAbsent(chain.player2, k -> new HashSet<>()).add(chain.player1);
        }

        Set<UUID> visited = new HashSet<>();
        // Breadth-first search from each unvisited player yields one component; chains A–B, B–C
        // and D–E give the groups {A,B,C} and {D,E}.
        for (UUID uuid : adjacency.keySet()) {
            if (!visited.contains(uuid)) {
                Set<UUID> group = new HashSet<>();
                Queue<UUID> queue = new LinkedList<>();
                queue.add(uuid);
                visited.add(uuid);
                group.add(uuid);

                while (!queue.isEmpty()) {
                    UUID current = queue.poll();
                    if (adjacency.containsKey(current)) {
                        for (UUID neighbor : adjacency.get(current)) {
                            if (!visited.contains(neighbor)) {
                                visited.add(neighbor);
                                group.add(neighbor);
                                queue.add(neighbor);
                            }
                        }
                    }
                }
                connectedGroups.add(group);
            }
        }
    }

    // SAVING ROUTINE
    private static void saveState(ServerLevel level) {
        // Uses the same Overworld storage as on load, whichever level is passed.
        ChainState state = ChainState.getServerState(level);
        // Only trigger an NBT serialize if the data actually changed. The saved data keeps copies, so
        // a length changed in place still shows as a change.
        if (!state.chains.equals(activeChains)) {
            state.chains.clear();
            for (PlayerChain chain : activeChains) state.chains.add(new PlayerChain(chain.player1, chain.player2, chain.length));
            // Marks the saved data as changed so it is written out.
            state.m_77762_();
        }
    }

    // --- HELPER METHODS ---

    public static PlayerChain findChain(UUID playerId1, UUID playerId2) {
        // Matches the pair in either order and returns the first chain found, or null when the two
        // players share no chain.
        for (PlayerChain chain : activeChains) {
            if ((chain.player1.equals(playerId1) && chain.player2.equals(playerId2)) ||
                    (chain.player1.equals(playerId2) && chain.player2.equals(playerId1))) {
                return chain;
            }
        }
        return null;
    }

    // --- AUTO-HARVESTER LOGIC ---

    public static void tickCropHarvesting(ServerLevel level) {
        // Run every 5 ticks (0.25s)
        if (level.m_46467_() % 5 != 0) return;

        // Runs per chain, so a player in several chains can trigger several harvest lines in one
        // pass.
        for (PlayerChain chain : activeChains) {
            ServerPlayer p1 = level.m_7654_().m_6846_().m_11259_(chain.player1);
            ServerPlayer p2 = level.m_7654_().m_6846_().m_11259_(chain.player2);

            // Both players must be found online, pass the two checks on each, and share a level
            // before anything is harvested.
            if (p1 != null && p2 != null && p1.m_6084_() && p2.m_6084_() && p1.m_9236_() == p2.m_9236_()) {
                // Smart Movement Check
                double p1DistSqr = (p1.m_20185_() - p1.f_19790_) * (p1.m_20185_() - p1.f_19790_) + (p1.m_20189_() - p1.f_19792_) * (p1.m_20189_() - p1.f_19792_);
                double p2DistSqr = (p2.m_20185_() - p2.f_19790_) * (p2.m_20185_() - p2.f_19790_) + (p2.m_20189_() - p2.f_19792_) * (p2.m_20189_() - p2.f_19792_);

                // The threshold is a squared distance, so it means a shift of more than 0.01
                // blocks on the two compared axes, and either player moving is enough.
                boolean isMoving = (p1DistSqr > 0.0001) || (p2DistSqr > 0.0001);

                if (isMoving) {
                    // Both ends are lifted by 0.5 before sampling the line between them.
                    Vec3 p1Pos = p1.m_20182_().m_82520_(0, 0.5, 0);
                    Vec3 p2Pos = p2.m_20182_().m_82520_(0, 0.5, 0);
                    // Harvest in the level the players are in, not the ticking Overworld
                    harvestCropsBetween((ServerLevel) p1.m_9236_(), p1Pos, p2Pos);
                }
            }
        }
    }

    private static void harvestCropsBetween(ServerLevel level, Vec3 start, Vec3 end) {
        double dist = start.m_82554_(end);
        // Players under one block apart harvest nothing.
        if (dist < 1.0) return;

        Vec3 dir = end.m_82546_(start).m_82541_();
        // Samples every 0.5 blocks from start and never reaches the end point: a distance of 3
        // gives samples at 0, 0.5, … 2.5, six in all. Two samples can land in one block, but the
        // crop replanted at age 0 on the first visit is not fully grown on the second.
        for (double i = 0; i < dist; i += 0.5) {
            Vec3 point = start.m_82549_(dir.m_82490_(i));
            BlockPos pos = BlockPos.m_274446_(point);
            BlockState state = level.m_8055_(pos);
            Block block = state.m_60734_();

            // Targets fully grown crop blocks
            if (block instanceof CropBlock crop) {
                if (crop.m_52307_(state)) {
                    // Breaking with drops comes first, then the block is set back to the crop's
                    // age-0 state, so the field is replanted in the same pass.
                    level.m_46953_(pos, true, null); // true drops items naturally
                    level.m_7731_(pos, crop.m_52289_(0), 3); // Replant instantly to age 0
                }
            }
        }
    }
}

package norverix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

import norverix.mixin.ServerPlayerGameModeAccessor;

/**
 * Keeps one inventory snapshot per player from the last sync. Each tick every member is compared
 * against its snapshot, and the changes are merged into one state that is written to the whole
 * group. The state is static and shared by every level that calls tick.
 */
public class SharedInventoryManager {
    private static final Map<UUID, List<ItemStack>> lastKnownInventories = new HashMap<>();
    /**
     * Null until the first tick, so a rule that is already on at startup is not treated as a
     * toggle.
     */
    private static Boolean wasSharedInventoryEnabled = null;

    public static void onJoin(ServerPlayer player) {
        if (player == null) return;
        // Record the joining player's inventory as the baseline for change detection.
        if (player.m_9236_().m_46469_().m_46207_(ModGameRules.SHARE_INVENTORY)) {
            lastKnownInventories.put(player.m_20148_(), deepCopy(getSnapshot(player.m_150109_())));
        }
    }

    public static void tick(ServerLevel level) {
        boolean isEnabled = level.m_46469_().m_46207_(ModGameRules.SHARE_INVENTORY);
        if (wasSharedInventoryEnabled == null) wasSharedInventoryEnabled = isEnabled;

        // Handle toggle ON -> OFF: Split the shared inventory among the group members
        if (wasSharedInventoryEnabled && !isEnabled) {
            for (var group : ChainManager.connectedGroups) {
                distributeGroupInventory(level, group, null);
            }
            lastKnownInventories.clear();
        }

        // Handle toggle OFF -> ON: Merge the group members' inventories into one
        if (!wasSharedInventoryEnabled && isEnabled) {
            // Cleared before merging so processGroup cannot compare against stale snapshots. The
            // merge then seeds a baseline for every live member.
            lastKnownInventories.clear();
            for (var group : ChainManager.connectedGroups) {
                mergeGroupInventoriesOnEnable(level, group);
            }
        }

        wasSharedInventoryEnabled = isEnabled;

        if (!isEnabled) return;

        for (var group : ChainManager.connectedGroups) {
            processGroup(level, group);
        }
    }

    /**
     * The first live player's inventory is the base, and every other member's stacks are added
     * into it. Leftovers become an ItemEntity at the first player, tied to that player's id.
     */
    private static void mergeGroupInventoriesOnEnable(ServerLevel level, Set<UUID> group) {
        List<ServerPlayer> players = new ArrayList<>();
        for (UUID uuid : group) {
            ServerPlayer p = level.m_7654_().m_6846_().m_11259_(uuid);
            if (p != null && p.m_6084_()) players.add(p);
        }
        // With no live members nothing is merged or recorded, and processGroup seeds baselines
        // later.
        if (players.isEmpty()) return;

        List<ItemStack> merged = getSnapshot(players.get(0).m_150109_());
        for (int i = 1; i < players.size(); i++) {
            List<ItemStack> otherInv = getSnapshot(players.get(i).m_150109_());
            for (ItemStack stack : otherInv) {
                if (stack.m_41619_()) continue;
                ItemStack remainder = addItemToSnapshot(merged, stack);
                if (!remainder.m_41619_()) {
                    ItemEntity itemEntity = players.get(0).m_36176_(remainder, false);
                    if (itemEntity != null) {
                        itemEntity.m_32061_();
                        itemEntity.m_32052_(players.get(0).m_20148_());
                    }
                }
            }
        }

        // Each member gets its own deepCopy as a baseline, so the baselines never share one list.
        for (ServerPlayer p : players) {
            applySnapshot(p, merged, true);
            lastKnownInventories.put(p.m_20148_(), deepCopy(merged));
            p.f_36096_.m_38946_();
        }
    }

    /**
     * Only p2's items are merged into p1's inventory. Every other live member of either group is
     * overwritten with finalState.
     */
    public static void joinGroups(ServerLevel level, UUID p1UUID, UUID p2UUID) {
        if (!level.m_46469_().m_46207_(ModGameRules.SHARE_INVENTORY)) return;

        ServerPlayer p1 = level.m_7654_().m_6846_().m_11259_(p1UUID);
        ServerPlayer p2 = level.m_7654_().m_6846_().m_11259_(p2UUID);
    
        // Ambos jugadores deben estar en línea
        if (p1 == null || p2 == null) return;

        Set<UUID> group1 = findGroup(p1UUID);
        Set<UUID> group2 = findGroup(p2UUID);
    
        // Compared by reference: the same Set instance means the players are already in one group.
        // Two solo players (both null) go on to merge.
        if (group1 != null && group1 == group2) return;
    
        // Si el grupo es null, el jugador estaba solo: se usa un grupo con él mismo (Set.of).
        if (group1 == null) group1 = Set.of(p1UUID);
        if (group2 == null) group2 = Set.of(p2UUID);

        Inventory inv1 = p1.m_150109_();
        Inventory inv2 = p2.m_150109_();

        // The snapshot is taken before the clear, so p2's items survive it.
        List<ItemStack> itemsToMerge = getSnapshot(inv2);
        inv2.m_6211_(); // Limpiamos el inventario del segundo jugador
    
        for (ItemStack stack : itemsToMerge) {
            if (stack.m_41619_()) continue;
        
            // Lo que no cabe en el inventario del primer jugador se suelta como ItemEntity junto a él.
            if (!inv1.m_36054_(stack)) {
                ItemEntity itemEntity = p1.m_36176_(stack, false);
                if (itemEntity != null) {
                    itemEntity.m_32061_();
                    itemEntity.m_32052_(p1.m_20148_());
                }
            }
        }

        // Sincronizar el nuevo inventario para que ambos tengan exactamente lo mismo
        List<ItemStack> finalState = getSnapshot(inv1);
        Set<UUID> allPlayers = new HashSet<>(group1);
        allPlayers.addAll(group2);
    
        for (UUID uuid : allPlayers) {
            ServerPlayer p = level.m_7654_().m_6846_().m_11259_(uuid);
            if (p != null && p.m_6084_()) {
                // En joinGroups, el estado final se aplica de forma estricta (strict=true)
                applySnapshot(p, finalState, true);
                lastKnownInventories.put(p.m_20148_(), deepCopy(finalState));
                p.f_36096_.m_38946_(); // Actualización visual inmediata de la GUI
            }
        }
    }

    /**
     * Returns the Set instance held by ChainManager, or null when the player is in no group. The
     * first matching group wins.
     */
    private static Set<UUID> findGroup(UUID player) {
        for (var g : ChainManager.connectedGroups) if (g.contains(player)) return g;
        return null;
    }

    /**
     * Needs at least two live members. A slot that differs from a player's own previous snapshot
     * overwrites the consensus. When several players change the same slot, the later one in
     * iteration order wins. Damage changes add up instead: consensus damage 10, A adds 3 and B
     * adds 2 → 15.
     */
    private static void processGroup(ServerLevel level, Set<UUID> group) {
        List<ServerPlayer> players = new ArrayList<>();
        for (UUID uuid : group) {
            ServerPlayer p = level.m_7654_().m_6846_().m_11259_(uuid);
            if (p != null && p.m_6084_()) players.add(p);
        }
        if (players.size() < 2) return;

        List<ItemStack> baseState = lastKnownInventories.get(players.get(0).m_20148_());
        if (baseState == null) baseState = getSnapshot(players.get(0).m_150109_());

        List<ItemStack> consensus = deepCopy(baseState);

        for (ServerPlayer player : players) {
            List<ItemStack> previous = lastKnownInventories.get(player.m_20148_());
            List<ItemStack> current = getSnapshot(player.m_150109_());

            // A player without a baseline contributes no changes this tick. Its inventory is still
            // replaced by the consensus below.
            if (previous == null) {
                lastKnownInventories.put(player.m_20148_(), deepCopy(current));
                continue;
            }

            // All lists are indexed by slot and are assumed to be the same size as current.
            for (int i = 0; i < current.size(); i++) {
                ItemStack curStack = current.get(i);
                ItemStack prevStack = previous.get(i);
                ItemStack conStack = consensus.get(i);

                if (!ItemStack.m_41728_(curStack, prevStack)) {
                    // PERMITIR DAÑO: Si es el mismo ítem pero con daño diferente
                    if (isSameItemSameTagsIgnoringDamage(curStack, prevStack) && curStack.m_41763_()) {
                        int damageDelta = curStack.m_41773_() - prevStack.m_41773_();
                        
                        // Ignorar pequeñas reparaciones (reducción de daño menor que 5)
                        if (damageDelta < 0 && damageDelta > -5) damageDelta = 0;

                        // If the consensus slot no longer passes this check against curStack, this
                        // player's damage change is dropped.
                        if (ItemStack.m_41656_(conStack, curStack)) {
                            int newDamage = conStack.m_41773_() + damageDelta;
                            newDamage = Mth.m_14045_(newDamage, 0, conStack.m_41776_());
                            conStack.m_41721_(newDamage);
                            
                            // Reaching the upper clamp bound empties the slot.
                            if (newDamage >= conStack.m_41776_()) {
                                consensus.set(i, ItemStack.f_41583_);
                            }
                        }
                    } else {
                        consensus.set(i, curStack.m_41777_());
                    }
                }
            }
        }

        for (ServerPlayer player : players) {
            // Aplicamos sin estricto: se respeta la herramienta en mano mientras se rompe un bloque
            boolean changed = applySnapshot(player, consensus, false);
            // The baseline is the consensus even when applySnapshot kept the held tool. The kept
            // difference then shows up as a damage delta on the next tick.
            lastKnownInventories.put(player.m_20148_(), deepCopy(consensus));
            if (changed) {
                player.f_36096_.m_38946_();
                player.f_36095_.m_38946_();
            }
        }
    }

    /**
     * Mutates snapshot in place and returns what did not fit, or an empty stack. It first tops up
     * matching stacks, then puts the rest whole into the first empty main slot. Example: space 4 and
     * toAdd 10 → 4 merge and 6 take an empty slot.
     */
    private static ItemStack addItemToSnapshot(List<ItemStack> snapshot, ItemStack stack) {
        if (stack.m_41619_()) return ItemStack.f_41583_;
        ItemStack toAdd = stack.m_41777_();
        
        // Fusión en stacks existentes
        for (ItemStack existing : snapshot) {
            if (ItemStack.m_150942_(existing, toAdd)) {
                int space = existing.m_41741_() - existing.m_41613_();
                if (space > 0) {
                    int transfer = Math.min(space, toAdd.m_41613_());
                    existing.m_41769_(transfer);
                    toAdd.m_41774_(transfer);
                    if (toAdd.m_41619_()) return ItemStack.f_41583_;
                }
            }
        }
        
        // Si no se fusionó del todo, buscar un espacio vacío entre las 36 ranuras principales
        // (las de armadura y la mano secundaria van detrás)
        if (!toAdd.m_41619_()) {
            for (int i = 0; i < 36; i++) {
                if (snapshot.get(i).m_41619_()) {
                    snapshot.set(i, toAdd.m_41777_());
                    return ItemStack.f_41583_;
                }
            }
        }
        
        return toAdd;
    }

    /**
     * Reparte el inventario del grupo entre sus jugadores vivos
     * @param knownPlayers Jugadores ya referenciados, usados antes de buscarlos en la lista del servidor
     */
    public static void distributeGroupInventory(ServerLevel level, Set<UUID> group, ServerPlayer excludePlayer, ServerPlayer... knownPlayers) {
        List<ServerPlayer> players = new ArrayList<>();
        for (UUID uuid : group) {
            ServerPlayer p = null;
            
            // Intento 1: Buscar en la lista de conocidos
            if (knownPlayers != null) {
                for (ServerPlayer kp : knownPlayers) {
                    if (kp.m_20148_().equals(uuid)) {
                        p = kp;
                        break;
                    }
                }
            }
            
            // Intento 2: Buscar en la lista de jugadores del servidor
            if (p == null) {
                p = level.m_7654_().m_6846_().m_11259_(uuid);
            }

            if (p != null && p.m_6084_()) {
                players.add(p);
            }
        }
        
        if (players.isEmpty()) return;
    
        // Jugador cuyo inventario se reparte
        ServerPlayer sourcePlayer = players.get(0);
        // If excludePlayer is the only live member, orElse keeps it as the source.
        if (excludePlayer != null && sourcePlayer.m_20148_().equals(excludePlayer.m_20148_())) {
            // Si excluimos al primero, buscamos el siguiente disponible como recolector principal
            sourcePlayer = players.stream()
                .filter(p -> !p.m_20148_().equals(excludePlayer.m_20148_()))
                .findFirst()
                .orElse(players.get(0)); 
        }
    
        // Taken before the clear below, so the source's items are kept.
        List<ItemStack> sharedLoot = getSnapshot(sourcePlayer.m_150109_());
    
        for (ServerPlayer p : players) {
            p.m_150109_().m_6211_();
            lastKnownInventories.remove(p.m_20148_());
        }
    
        int playerIndex = 0;
        for (ItemStack stack : sharedLoot) {
            if (stack.m_41619_()) continue;
            
            // Each player is tried at most once per stack. The index moves past the player who
            // finished a stack, so the next stack starts with the next player.
            for (int attempt = 0; attempt < players.size(); attempt++) {
                ServerPlayer currentTarget = players.get(playerIndex);
                
                if (excludePlayer == null || !currentTarget.m_20148_().equals(excludePlayer.m_20148_())) {
                    currentTarget.m_150109_().m_36054_(stack);
                    
                    if (stack.m_41619_()) {
                        playerIndex = (playerIndex + 1) % players.size();
                        break;
                    }
                }
                playerIndex = (playerIndex + 1) % players.size();
            }
    
            if (!stack.m_41619_()) {
                // Fallback: soltar el item junto al sourcePlayer para que no se pierda
                var entity = sourcePlayer.m_36176_(stack, false);
                if (entity != null) entity.m_32052_(sourcePlayer.m_20148_());
            }
        }
        
        // excludePlayer gets no menu refresh.
        for (ServerPlayer p : players) {
            if (excludePlayer == null || !p.m_20148_().equals(excludePlayer.m_20148_())) {
                p.f_36096_.m_38946_();
                p.f_36095_.m_38946_();
            }
        }
    }
    
    /**
     * One entry per slot in slot order. processGroup and applySnapshot depend on this indexing.
     */
    private static List<ItemStack> getSnapshot(Inventory inv) {
        List<ItemStack> list = new ArrayList<>();
        for (int i = 0; i < inv.m_6643_(); i++) list.add(inv.m_8020_(i).m_41777_());
        return list;
    }

    /**
     * Returns whether any slot was written. On a size mismatch nothing is written. Non-strict mode
     * may skip only the selected slot, and only while the player is destroying a block.
     */
    private static boolean applySnapshot(ServerPlayer player, List<ItemStack> snapshot, boolean forceStrict) {
        Inventory inv = player.m_150109_();
        if (snapshot.size() != inv.m_6643_()) return false;
        boolean modified = false;
        
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack newStack = snapshot.get(i);
            ItemStack currentStack = inv.m_8020_(i);
            
            if (!ItemStack.m_41728_(currentStack, newStack)) {
                // Si NO es estricto y es el mismo ítem dañable en la ranura seleccionada, puede conservarse el actual
                if (!forceStrict && inv.f_35977_ == i) { 
                     if (ItemStack.m_41656_(currentStack, newStack) && !newStack.m_41619_() && currentStack.m_41763_()) {
                         // ¡IMPORTANTE! Ignorar si el JUGADOR está rompiendo el bloque
                         var gameMode = (ServerPlayerGameModeAccessor) player.f_8941_;
                         if (gameMode.getIsDestroyingBlock()) {
                             continue; 
                         }
                         // En otro caso el cambio se aplica
                     }
                }
                inv.m_6836_(i, newStack.m_41777_());
                modified = true;
            }
        }
        return modified;
    }

    private static List<ItemStack> deepCopy(List<ItemStack> source) {
        List<ItemStack> copy = new ArrayList<>();
        for (ItemStack s : source) copy.add(s.m_41777_());
        return copy;
    }

    /**
     * Checks if two items are of the same type and have the same NBT data, 
     * ignoring the current damage level.
     */
    private static boolean isSameItemSameTagsIgnoringDamage(ItemStack a, ItemStack b) {
        if (!ItemStack.m_41656_(a, b)) return false;
        
        // If we get here, they are the same item.
        // Let's check if their "non-damage" NBT is the same.
        ItemStack aCopy = a.m_41777_();
        ItemStack bCopy = b.m_41777_();
        
        aCopy.m_41721_(0);
        bCopy.m_41721_(0);
        
        return ItemStack.m_150942_(aCopy, bCopy);
    }
}

/*
 * Server-side handlers that keep chained players together and apply the group rules. On login, the
 * player's client chain list is reset, the player is teleported to a group member who is in
 * another dimension or too far away, and every active chain is resent. Right-clicking another
 * player with one of three items creates or lengthens, shortens or breaks their chain, and each
 * change is broadcast to all clients. Death and respawn apply the three rules from ModGameRules.
 * Every handler finds the player's group the same way, by scanning ChainManager.connectedGroups
 * and taking the first set that holds the player's id.
 */
package norverix;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.network.PacketDistributor;

import norverix.network.ChainBreakPacket;
import norverix.network.ChainPacket;
import norverix.network.ChainResetPacket;

public class ModEvents {

    @SubscribeEvent
    public void onPlayerJoin(PlayerEvent.PlayerLoggedInEvent event) {
        // Only server player objects take this path, so the whole join flow runs on the server.
        if (event.getEntity() instanceof ServerPlayer player) {

            // Deferred to the server thread
            player.f_8924_.execute(() -> {
                // The reset goes out first so the client drops whatever chains it still held
                // before the full list is replayed at the end of this task.
                NorveRix.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> player), new ChainResetPacket());

                Set<UUID> myGroup = null;
                for (Set<UUID> group : ChainManager.connectedGroups) {
                    if (group.contains(player.m_20148_())) {
                        myGroup = group;
                        break;
                    }
                }

                // A player in no group skips the teleport but still receives the chain list below.
                if (myGroup != null) {
                    ServerPlayer directTarget = null;
                    ServerPlayer fallbackTarget = null;
                    // Starts at the maximum length, so a fallback target that is not directly
                    // chained is judged against MAX_CHAIN_LENGTH.
                    double allowedDistance = PlayerChain.MAX_CHAIN_LENGTH;

                    // Find a target (prefer direct chain partner, but accept ANY group member)
                    for (UUID memberUUID : myGroup) {
                        if (memberUUID.equals(player.m_20148_())) continue;

                        // Null here means that member is offline, and offline members are never
                        // chosen.
                        ServerPlayer onlineMember = player.f_8924_.m_6846_().m_11259_(memberUUID);
                        if (onlineMember == null) continue;

                        // The first online member in the set's iteration order becomes the
                        // fallback.
                        if (fallbackTarget == null) fallbackTarget = onlineMember;

                        // A direct chain wins over the fallback and its own length becomes the
                        // limit. For example, in group {A, B, C}, if A joins, B is online but
                        // unchained to A, and C is chained to A with length 8, then B is the
                        // fallback, C is the target and the limit is 8.
                        PlayerChain directChain = ChainManager.findChain(player.m_20148_(), memberUUID);
                        if (directChain != null) {
                            directTarget = onlineMember;
                            allowedDistance = directChain.length;
                            break;
                        }
                    }

                    ServerPlayer finalTarget = directTarget != null ? directTarget : fallbackTarget;

                    if (finalTarget != null) {
                        boolean shouldTeleport = false;
                        // Being in a different dimension always forces the teleport, whatever the
                        // distance.
                        if (player.m_9236_().m_46472_() != finalTarget.m_9236_().m_46472_()) {
                            shouldTeleport = true;
                        } else {
                            // In the same dimension only a strict excess triggers it: with a limit
                            // of 8, a distance of 8 stays put and 8.1 teleports.
                            if (player.m_20270_(finalTarget) > allowedDistance) {
                                shouldTeleport = true;
                            }
                        }

                        if (shouldTeleport) {
                            // The player lands on the target's exact coordinates in the target's
                            // level, with its own two angle values passed through unchanged.
                            player.m_264318_((ServerLevel) finalTarget.m_9236_(), finalTarget.m_20185_(), finalTarget.m_20186_(), finalTarget.m_20189_(), Set.of(), player.m_146908_(), player.m_146909_());
                            player.m_213846_(Component.m_237113_("§eTeleported to your chained group."));
                            finalTarget.m_213846_(Component.m_237113_("§eA chained partner logged in and was teleported to you."));
                        }
                    }
                }

                // Send all active chains to the joining player
                for (PlayerChain chain : ChainManager.activeChains) {
                    // Every active chain is sent, not only the player's own, so the client's list
                    // mirrors the whole server.
                    NorveRix.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> player),
                            new ChainPacket(chain.player1, chain.player2, chain.length));
                }
            });
        }
    }

    // --- FEATURE: Cross-Dimension Teleportation ---
    @SubscribeEvent
    public void onChangeDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            Set<UUID> group = null;
            for (Set<UUID> g : ChainManager.connectedGroups) {
                if (g.contains(player.m_20148_())) {
                    group = g;
                    break;
                }
            }

            if (group != null) {
                // If the server has no level for the event's destination key, nobody is moved.
                ServerLevel destination = player.f_8924_.m_129880_(event.getTo());
                if (destination == null) return;

                for (UUID uuid : group) {
                    if (uuid.equals(player.m_20148_())) continue;

                    ServerPlayer partner = player.f_8924_.m_6846_().m_11259_(uuid);
                    if (partner != null) {
                        // Only members outside the destination dimension are pulled to the
                        // traveller's position; members already there stay where they are, however
                        // far away.
                        if (partner.m_9236_().m_46472_() != destination.m_46472_()) {
                            partner.m_264318_(destination,
                                    player.m_20185_(),
                                    player.m_20186_(),
                                    player.m_20189_(),
                                    Set.of(),
                                    partner.m_146908_(),
                                    partner.m_146909_());
                            partner.m_20091_();
                        }
                    }
                }
            }
        }
    }

    // --- FEATURE: Chain Logic ---
    @SubscribeEvent
    public void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        // The later cast of the level to ServerLevel depends on this side check, and targets that
        // are not server players are ignored.
        if (event.getLevel().m_5776_() || !(event.getTarget() instanceof ServerPlayer target)) return;
        // The event can fire once per hand, and this keeps a single interaction from being handled
        // twice.
        if (event.getHand() != InteractionHand.MAIN_HAND) return;

        ServerPlayer serverPlayer = (ServerPlayer) event.getEntity();
        ItemStack stack = event.getItemStack();
        ServerLevel level = (ServerLevel) event.getLevel();

        // The first item either creates a chain or adds a metre to an existing one.
        if (stack.m_150930_(Items.f_42026_)) {
            if (serverPlayer == target) return;
            PlayerChain existingChain = ChainManager.findChain(serverPlayer.m_20148_(), target.m_20148_());
            if (existingChain != null) {
                // At the cap the interaction fails and is cancelled, and no item is used up.
                if (existingChain.length >= PlayerChain.MAX_CHAIN_LENGTH) {
                    serverPlayer.m_213846_(Component.m_237113_("Chain is already at maximum length."));
                    event.setCanceled(true);
                    event.setCancellationResult(InteractionResult.FAIL);
                    return;
                }
                // The added metre is capped, so a chain half a metre short of the maximum ends
                // exactly at the maximum. The stack shrinks only when m_7500_ is false.
                existingChain.length = Math.min(PlayerChain.MAX_CHAIN_LENGTH, existingChain.length + 1.0);
                if (!serverPlayer.m_7500_()) stack.m_41774_(1);
                // ClientChainManager.addOrUpdateChain removes any chain between the pair, in
                // either order, before adding the new one, so the creation packet also serves as
                // an update.
                NorveRix.PACKET_HANDLER.send(PacketDistributor.ALL.noArg(), new ChainPacket(existingChain.player1, existingChain.player2, existingChain.length));
                level.m_6263_(null, serverPlayer.m_20185_(), serverPlayer.m_20186_(), serverPlayer.m_20189_(), SoundEvents.f_11745_, SoundSource.PLAYERS, 1.0f, 1.0f);
                serverPlayer.m_213846_(Component.m_237113_("Chain extended to " + existingChain.length + " meters."));
                target.m_213846_(Component.m_237113_("Chain extended to " + existingChain.length + " meters."));
            } else {
                if (!serverPlayer.m_7500_()) stack.m_41774_(1);
                // The length comes from PlayerChain's two-argument constructor, and the packet
                // reads it after construction so clients get the same value.
                PlayerChain newChain = new PlayerChain(serverPlayer.m_20148_(), target.m_20148_());
                ChainManager.addChain(level, newChain);
                NorveRix.PACKET_HANDLER.send(PacketDistributor.ALL.noArg(), new ChainPacket(newChain.player1, newChain.player2, newChain.length));
                level.m_6263_(null, serverPlayer.m_20185_(), serverPlayer.m_20186_(), serverPlayer.m_20189_(), SoundEvents.f_11745_, SoundSource.PLAYERS, 1.0f, 1.0f);
                serverPlayer.m_213846_(Component.m_237113_("Linked with " + target.m_7755_().getString()));
                target.m_213846_(Component.m_237113_("Linked with " + serverPlayer.m_7755_().getString()));
            }
            serverPlayer.m_21011_(event.getHand(), true);
            // Cancelling with SUCCESS ends the interaction here, so the normal player interaction
            // does not run after it.
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
        }
        else if (stack.m_150930_(Items.f_42432_)) { // Decrease Length
            PlayerChain existingChain = ChainManager.findChain(serverPlayer.m_20148_(), target.m_20148_());
            if (existingChain != null) {
                if (existingChain.length > PlayerChain.MIN_CHAIN_LENGTH) { // Limit min length to 5
                    // The clamp stops a fractional length from going below the minimum: the
                    // minimum plus 0.5 ends at exactly the minimum.
                    existingChain.length = Math.max(PlayerChain.MIN_CHAIN_LENGTH, existingChain.length - 1.0);
                    NorveRix.PACKET_HANDLER.send(PacketDistributor.ALL.noArg(), new ChainPacket(existingChain.player1, existingChain.player2, existingChain.length));
                    level.m_6263_(null, serverPlayer.m_20185_(), serverPlayer.m_20186_(), serverPlayer.m_20189_(), SoundEvents.f_11998_, SoundSource.PLAYERS, 1.0f, 1.0f);
                    serverPlayer.m_213846_(Component.m_237113_("Chain shortened to " + existingChain.length + " meters."));
                    target.m_213846_(Component.m_237113_("Chain shortened to " + existingChain.length + " meters."));

                    serverPlayer.m_21011_(event.getHand(), true);
                    event.setCanceled(true);
                    event.setCancellationResult(InteractionResult.SUCCESS);
                } else {
                    serverPlayer.m_213846_(Component.m_237113_("Chain is already at minimum length."));
                    event.setCanceled(true);
                    event.setCancellationResult(InteractionResult.FAIL);
                }
            }
        }
        else if (stack.m_150930_(Items.f_42448_)) {
            PlayerChain chainToRemove = ChainManager.findChain(serverPlayer.m_20148_(), target.m_20148_());
            if (chainToRemove != null) {
                if (!serverPlayer.m_7500_()) {
                    // Unless m_7500_ is true, the held item is swapped for another before the
                    // inventory copy below, so group members receive the swapped stack too.
                    serverPlayer.m_21008_(event.getHand(), new ItemStack(Items.f_42446_));

                    // Inventory Sync Logic
                    Set<UUID> group = null;
                    // The group is read before removeChain runs, so the target is still counted as
                    // a member while the inventory is copied.
                    for (Set<UUID> g : ChainManager.connectedGroups) {
                        if (g.contains(serverPlayer.m_20148_())) {
                            group = g;
                            break;
                        }
                    }
                    if (group != null && level.m_46469_().m_46207_(ModGameRules.SHARE_INVENTORY)) {
                        for (UUID uuid : group) {
                            if (uuid.equals(serverPlayer.m_20148_())) continue;
                            ServerPlayer groupMember = level.m_7654_().m_6846_().m_11259_(uuid);
                            if (groupMember != null) {
                                for (int i = 0; i < serverPlayer.m_150109_().m_6643_(); i++) {
                                    // Each slot gets a copy of the breaker's stack rather than the
                                    // same object, so members' inventories do not share stacks.
                                    groupMember.m_150109_().m_6836_(i, serverPlayer.m_150109_().m_8020_(i).m_41777_());
                                }
                                groupMember.f_36096_.m_38946_();
                                groupMember.f_36095_.m_38946_();
                            }
                        }
                    }
                }

                ChainManager.removeChain(level, chainToRemove, null, true, serverPlayer);
                // Every client is told to drop the chain, not only the two players involved.
                NorveRix.PACKET_HANDLER.send(PacketDistributor.ALL.noArg(), new ChainBreakPacket(chainToRemove.player1, chainToRemove.player2));
                level.m_6263_(null, serverPlayer.m_20185_(), serverPlayer.m_20186_(), serverPlayer.m_20189_(), SoundEvents.f_12031_, SoundSource.PLAYERS, 1.0f, 1.0f);
                serverPlayer.m_213846_(Component.m_237113_("Chain broken!"));
                target.m_213846_(Component.m_237113_("Chain broken!"));
                serverPlayer.m_21011_(event.getHand(), true);
                event.setCanceled(true);
                event.setCancellationResult(InteractionResult.SUCCESS);
            }
        }
    }

    @SubscribeEvent
    public void onPlayerDeath(LivingDeathEvent event) {
        // Deaths in client-side levels are ignored; the cast to ServerLevel below relies on this.
        if (event.getEntity().m_9236_().m_5776_()) return;
        if (event.getEntity() instanceof ServerPlayer player) {
            Set<UUID> group = null;
            for (Set<UUID> g : ChainManager.connectedGroups) {
                if (g.contains(player.m_20148_())) {
                    group = g;
                    break;
                }
            }

            if (group != null) {
                ServerLevel level = (ServerLevel) player.m_9236_();
                // Both rules are read once, from the dying player's level, and used for the whole
                // group.
                boolean shareVitality = level.m_46469_().m_46207_(ModGameRules.SHARE_VITALITY);
                boolean shareInventory = level.m_46469_().m_46207_(ModGameRules.SHARE_INVENTORY);

                if (shareVitality) {
                    for (UUID uuid : group) {
                        if (uuid.equals(player.m_20148_())) continue;
                        ServerPlayer other = level.m_7654_().m_6846_().m_11259_(uuid);
                        // Members that are offline or that fail the m_6084_ check are skipped, and
                        // the rest are killed, with their inventories cleared first when inventory
                        // is also shared.
                        if (other != null && other.m_6084_()) {
                            if (shareInventory) {
                                other.m_150109_().m_6211_();
                                other.f_36096_.m_38946_();
                            }

                            other.m_6074_();
                            other.m_213846_(Component.m_237113_("Fate is shared. You died because your partner died."));
                        }
                    }
                }

                // When only inventory is shared, the dying player's own inventory is cleared and
                // the partners keep theirs.
                if (shareInventory && !shareVitality) {
                    player.m_150109_().m_6211_();
                }

                if (!level.m_46469_().m_46207_(ModGameRules.RESPAWN_TOGETHER)) {
                    // Chains are collected first and removed in a second loop, so activeChains is
                    // not changed while it is being iterated. With shared vitality, every chain
                    // touching any group member goes; otherwise only the dying player's chains go.
                    List<PlayerChain> chainsToRemove = new ArrayList<>();
                    for (PlayerChain chain : ChainManager.activeChains) {
                        if (shareVitality) {
                            if (group.contains(chain.player1) || group.contains(chain.player2)) chainsToRemove.add(chain);
                        } else {
                            if (chain.player1.equals(player.m_20148_()) || chain.player2.equals(player.m_20148_())) chainsToRemove.add(chain);
                        }
                    }
                    for (PlayerChain chain : chainsToRemove) {
                        ChainManager.removeChain(level, chain, player, shareInventory && shareVitality, player);
                        NorveRix.PACKET_HANDLER.send(PacketDistributor.ALL.noArg(), new ChainBreakPacket(chain.player1, chain.player2));
                    }
                }
                // Groups are rebuilt even when RESPAWN_TOGETHER kept every chain.
                ChainManager.updateGroups();
            }
        }
    }

    @SubscribeEvent
    public void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity().m_9236_().m_5776_()) return;
        if (event.getEntity() instanceof ServerPlayer newPlayer) {
            Set<UUID> group = null;
            for (Set<UUID> g : ChainManager.connectedGroups) {
                if (g.contains(newPlayer.m_20148_())) {
                    group = g;
                    break;
                }
            }

            if (group != null) {
                for (UUID partnerId : group) {
                    if (partnerId.equals(newPlayer.m_20148_())) continue;
                    ServerPlayer partner = newPlayer.f_8924_.m_6846_().m_11259_(partnerId);
                    // Only the first online partner that passes the m_6084_ check is used, because
                    // of the break at the end of this block.
                    if (partner != null && partner.m_6084_()) {
                        newPlayer.m_264318_((ServerLevel) partner.m_9236_(), partner.m_20185_(), partner.m_20186_(), partner.m_20189_(), Set.of(), newPlayer.m_146908_(), newPlayer.m_146909_());
                        if (newPlayer.m_9236_().m_46469_().m_46207_(ModGameRules.SHARE_INVENTORY)) {
                            for (int i = 0; i < partner.m_150109_().m_6643_(); i++) {
                                // The partner's inventory is copied slot by slot into the
                                // respawned player before SharedInventoryManager.onJoin runs.
                                newPlayer.m_150109_().m_6836_(i, partner.m_150109_().m_8020_(i).m_41777_());
                            }
                            SharedInventoryManager.onJoin(newPlayer);
                            newPlayer.f_36096_.m_38946_();
                            newPlayer.f_36095_.m_38946_();
                        } else {
                            SharedInventoryManager.onJoin(newPlayer);
                        }

                        // As on login, the reset comes before the chain replay so the respawned
                        // client rebuilds its list from scratch.
                        NorveRix.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> newPlayer), new ChainResetPacket());
                        for (PlayerChain chain : ChainManager.activeChains) {
                            NorveRix.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> newPlayer), new ChainPacket(chain.player1, chain.player2, chain.length));
                        }

                        newPlayer.m_213846_(Component.m_237113_("Respawned with your partner."));
                        break;
                    }
                }
            }
        }
    }
}

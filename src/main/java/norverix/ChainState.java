/*
 * SavedData holding the chain list, written to NBT as a "chains" list whose entries store p1, p2
 * and length. getServerState always uses the Overworld's storage under the name "norverix_chains",
 * so a single list serves every dimension. load rebuilds the list from stored data; otherwise the
 * no-argument constructor supplies an empty list.
 */
package norverix;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ChainState extends SavedData {
    public List<PlayerChain> chains = new ArrayList<>();

    public ChainState() {}

    public ChainState(List<PlayerChain> chains) {
        // Keeps its own list, separate from the one passed in.
        this.chains = new ArrayList<>(chains);
    }

    public static ChainState load(CompoundTag tag) {
        ChainState state = new ChainState();
        ListTag listTag = tag.m_128437_("chains", 10);

        for(int i = 0; i < listTag.size(); i++) {
            CompoundTag chainTag = listTag.m_128728_(i);
            UUID p1 = chainTag.m_128342_("p1");
            UUID p2 = chainTag.m_128342_("p2");
            // Entries without a stored length take PlayerChain.DEFAULT_CHAIN_LENGTH.
            double length = chainTag.m_128441_("length") ? chainTag.m_128459_("length") : PlayerChain.DEFAULT_CHAIN_LENGTH;
            state.chains.add(new PlayerChain(p1, p2, length));
        }
        return state;
    }

    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag listTag = new ListTag();
        for (PlayerChain chain : chains) {
            CompoundTag chainTag = new CompoundTag();
            chainTag.m_128362_("p1", chain.player1);
            chainTag.m_128362_("p2", chain.player2);
            // Length is always written, so the next load reads it back instead of taking the
            // default.
            chainTag.m_128347_("length", chain.length);
            listTag.add(chainTag);
        }
        tag.m_128365_("chains", listTag);
        return tag;
    }

    public static ChainState getServerState(ServerLevel level) {
        // Always the Overworld's storage, whichever level is passed.
        DimensionDataStorage storage = level.m_7654_().m_129783_().m_8895_();
        return storage.m_164861_(ChainState::load, ChainState::new, "norverix_chains");
    }
}

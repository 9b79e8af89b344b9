/*
 * Checks when chained partners harvest crops, and the length given to a saved chain that has none.
 */
package norverix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.UUID;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

class WorldRulesTest extends ModTest {

    @Test
    void harvestNeedsMovementAndOneBlockBetweenPartners() {
        link(alice, bob);
        BlockPos between = new BlockPos(1, 64, 0), underAlice = new BlockPos(0, 64, 0);
        overworld.m_7731_(between, Blocks.WHEAT.m_52289_(7), 3);
        host.tick(10);
        // Partners who stand still leave the grown crop between them at age 7.
        assertEquals(7, overworld.m_8055_(between).age());

        bob.m_6021_(0.5, 64, 0);
        overworld.m_7731_(underAlice, Blocks.WHEAT.m_52289_(7), 3);
        bob.walkingTo = new Vec3(0.5, 64, 0.8);
        host.tick(5);
        // With bob moving on alice's own block, the crop under her is no block between them, so it
        // stays at 7.
        assertEquals(7, overworld.m_8055_(underAlice).age());
    }

    @Test
    void savedChainsWithoutALengthLoadAtFive() {
        CompoundTag chain = new CompoundTag();
        chain.m_128362_("p1", UUID.randomUUID());
        chain.m_128362_("p2", UUID.randomUUID());
        ListTag chains = new ListTag();
        chains.add(chain);
        CompoundTag saved = new CompoundTag();
        saved.m_128365_("chains", chains);
        // Only p1 and p2 are saved, with no length key.
        assertEquals(5.0, ChainState.load(saved).chains.get(0).length);
    }
}

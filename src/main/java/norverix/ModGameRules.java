/*
 * Declares three boolean game rules in the player category, each defaulting to true, that
 * ModEvents reads to decide shared inventory, shared death and whether chains survive death.
 */
package norverix;

import net.minecraft.world.level.GameRules;

public class ModGameRules {
    public static final GameRules.Key<GameRules.BooleanValue> SHARE_INVENTORY =
            GameRules.m_46189_("norverix:share_inventory", GameRules.Category.PLAYER, GameRules.BooleanValue.m_46250_(true));

    public static final GameRules.Key<GameRules.BooleanValue> SHARE_VITALITY =
            GameRules.m_46189_("norverix:share_vitality", GameRules.Category.PLAYER, GameRules.BooleanValue.m_46250_(true));

    public static final GameRules.Key<GameRules.BooleanValue> RESPAWN_TOGETHER =
            GameRules.m_46189_("norverix:respawn_together", GameRules.Category.PLAYER, GameRules.BooleanValue.m_46250_(true));

    /**
     * Calling this early makes the class load, so the three keys are created during startup.
     */
    public static void register() {
        // Triggers static initialization
    }
}

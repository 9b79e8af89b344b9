/*
 * Holds one chain between two players, identified by UUID, with a length that can change. Equality
 * and hash cover both UUIDs in order plus the length, so (A, B) and (B, A) are different chains,
 * and changing length changes the hash code.
 */
package norverix;

import java.util.Objects;
import java.util.UUID;

public class PlayerChain {
    public final UUID player1;
    public final UUID player2;
    public double length;

    public static final double DEFAULT_CHAIN_LENGTH = 5.0D;
    public static final double MIN_CHAIN_LENGTH = 5.0D;
    public static final double MAX_CHAIN_LENGTH = 10.0D;

    /**
     * Length is stored as given and is not checked against the MIN and MAX constants here.
     */
    public PlayerChain(UUID p1, UUID p2, double length) {
        this.player1 = p1;
        this.player2 = p2;
        this.length = length;
    }

    public PlayerChain(UUID p1, UUID p2) {
        this(p1, p2, DEFAULT_CHAIN_LENGTH);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PlayerChain that = (PlayerChain) o;
        return Double.compare(that.length, length) == 0 &&
                player1.equals(that.player1) &&
                player2.equals(that.player2);
    }

    @Override
    public int hashCode() {
        return Objects.hash(player1, player2, length);
    }
}

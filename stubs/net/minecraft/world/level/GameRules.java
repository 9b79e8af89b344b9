// Stand-in for Minecraft's GameRules: the rules registered with their defaults, and one world's values.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

/**
 * Keeps each key's value, made from its default on first read; BooleanValue.set takes no server
 * and runs no change callback, unlike Minecraft's.
 */
public class GameRules {
    public static final Map<String, Key<?>> KEYS = new LinkedHashMap<>();
    private final Map<Key<?>, Object> values = new HashMap<>();

    public static <T> Key<T> m_46189_(String name, Category category, Type<T> type) {
        Key<T> key = new Key<>(name, type);
        KEYS.put(name, key);
        return key;
    }

    @SuppressWarnings("unchecked")
    public <T> T getRule(Key<T> key) { return (T) values.computeIfAbsent(key, k -> k.type.create.get()); }

    public boolean m_46207_(Key<BooleanValue> key) { return getRule(key).value; }

    public enum Category { PLAYER }

    public static final class Key<T> {
        public final String id;
        private final Type<T> type;

        private Key(String id, Type<T> type) {
            this.id = id;
            this.type = type;
        }
    }

    public record Type<T>(Supplier<T> create) {}

    public static class BooleanValue {
        private boolean value;

        public static Type<BooleanValue> m_46250_(boolean defaultValue) {
            return new Type<>(() -> {
                BooleanValue rule = new BooleanValue();
                rule.value = defaultValue;
                return rule;
            });
        }

        public boolean get() { return value; }
        public void set(boolean value) { this.value = value; }
    }
}

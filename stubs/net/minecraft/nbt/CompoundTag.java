// Stand-in for Minecraft's CompoundTag: named values of saved data.
package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class CompoundTag implements Tag {
    private final Map<String, Object> values = new HashMap<>();

    @Override
    public byte getId() { return 10; }

    public void m_128365_(String key, Tag tag) { values.put(key, tag); }
    /**
     * The UUID object itself is stored, unlike Minecraft, which stores it as an int array tag.
     */
    public void m_128362_(String key, UUID id) { values.put(key, id); }
    public UUID m_128342_(String key) { return (UUID) values.get(key); }
    public void m_128347_(String key, double v) { values.put(key, v); }
    public double m_128459_(String key) { return values.get(key) instanceof Double d ? d : 0; }
    public boolean m_128441_(String key) { return values.containsKey(key); }

    public ListTag m_128437_(String key, int elementType) {
        return values.get(key) instanceof ListTag list && (list.isEmpty() || list.get(0).getId() == elementType) ? list : new ListTag();
    }
}

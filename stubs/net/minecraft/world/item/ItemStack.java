// Stand-in for Minecraft's ItemStack: an item, a count and a damage. As in 1.20.1 the damage is kept in
// the stack's tag, so it counts wherever tags are compared.
package net.minecraft.world.item;

/**
 * Holds an item, a count and a damage; getItem gives null for an empty stack, unlike Minecraft,
 * which gives Items.AIR.
 */
public class ItemStack {
    public static final ItemStack f_41583_ = new ItemStack(null, 0);
    private final Item item;
    private int count, damage;

    public ItemStack(Item item) { this(item, 1); }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public Item getItem() { return m_41619_() ? null : item; }

    public ItemStack m_41777_() {
        if (m_41619_()) return f_41583_;
        ItemStack copy = new ItemStack(item, count);
        copy.damage = damage;
        return copy;
    }

    public boolean m_41619_() { return item == null || count <= 0; }
    public int m_41613_() { return count; }
    public void m_41769_(int n) { count += n; }
    public void m_41774_(int n) { count -= n; }
    public int m_41741_() { return item.maxStackSize; }
    public boolean m_150930_(Item i) { return getItem() == i; }
    public boolean m_41763_() { return !m_41619_() && item.maxDamage > 0; }
    public int m_41773_() { return damage; }
    public void m_41721_(int d) { damage = Math.max(0, d); }
    public int m_41776_() { return item.maxDamage; }

    public static boolean m_41728_(ItemStack a, ItemStack b) {
        if (a.m_41619_() || b.m_41619_()) return a.m_41619_() && b.m_41619_();
        return a.count == b.count && m_150942_(a, b);
    }

    public static boolean m_41656_(ItemStack a, ItemStack b) { return a.getItem() == b.getItem(); }

    public static boolean m_150942_(ItemStack a, ItemStack b) { return m_41656_(a, b) && a.damage == b.damage; }

    @Override
    public String toString() { return m_41619_() ? "empty" : count + " " + item.name + (damage > 0 ? " (damage " + damage + ")" : ""); }
}

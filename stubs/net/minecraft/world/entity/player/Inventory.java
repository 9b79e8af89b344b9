// Stand-in for Minecraft's Inventory: 41 slots (36 main, 4 armour, 1 off hand) and the selected hotbar slot.
package net.minecraft.world.entity.player;

import java.util.Arrays;

import net.minecraft.world.item.ItemStack;

public class Inventory {
    private final ItemStack[] slots = new ItemStack[41];
    public int f_35977_;

    public Inventory() { m_6211_(); }

    public int m_6643_() { return slots.length; }
    public ItemStack m_8020_(int slot) { return slots[slot]; }
    public void m_6836_(int slot, ItemStack stack) { slots[slot] = stack; }
    public void m_6211_() { Arrays.fill(slots, ItemStack.f_41583_); }

    /** Tops up matching stacks, then fills empty main slots, shrinking the stack by what it placed. */
    public boolean m_36054_(ItemStack stack) {
        for (int i = 0; i < 36 && !stack.m_41619_(); i++) {
            ItemStack s = slots[i];
            if (!s.m_41619_() && ItemStack.m_150942_(s, stack)) {
                int n = Math.max(0, Math.min(stack.m_41613_(), s.m_41741_() - s.m_41613_()));
                s.m_41769_(n);
                stack.m_41774_(n);
            }
        }
        for (int i = 0; i < 36 && !stack.m_41619_(); i++) {
            if (slots[i].m_41619_()) {
                int n = Math.min(stack.m_41613_(), stack.m_41741_());
                slots[i] = stack.m_41777_();
                slots[i].m_41774_(stack.m_41613_() - n);
                stack.m_41774_(n);
            }
        }
        return stack.m_41619_();
    }
}

// Stand-in for Minecraft's AbstractContainerMenu. The stand-in's client sees the server's own inventories,
// so there are no changed slots to send it.
package net.minecraft.world.inventory;

public class AbstractContainerMenu {
    public void m_38946_() {
    }
}

// Stand-in for Minecraft's FoodData: food level (0..20) and saturation.
package net.minecraft.world.food;

public class FoodData {
    private int foodLevel = 20;
    private float saturation = 5;

    public int m_38702_() { return foodLevel; }
    public void m_38705_(int food) { foodLevel = food; }
    public float m_38722_() { return saturation; }
    public void m_38717_(float s) { saturation = s; }
}

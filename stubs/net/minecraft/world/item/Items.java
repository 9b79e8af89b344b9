// Stand-in for Minecraft's Items: the four the mod names, and a stackable block and a crop's drop for the host.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

public class Items {
    public static final Map<String, Item> BY_NAME = new HashMap<>();
    public static final Item f_42026_ = add("chain", 64, 0);
    public static final Item f_42432_ = add("golden_pickaxe", 1, 32);
    public static final Item f_42448_ = add("lava_bucket", 1, 0);
    public static final Item f_42446_ = add("bucket", 16, 0);
    public static final Item STONE = add("stone", 64, 0);
    public static final Item WHEAT = add("wheat", 64, 0);

    private static Item add(String name, int maxStackSize, int maxDamage) {
        Item item = new Item(name, maxStackSize, maxDamage);
        BY_NAME.put(name, item);
        return item;
    }
}

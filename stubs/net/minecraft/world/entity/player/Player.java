// Stand-in for Minecraft's Player: name, inventory, food, game mode flags, messages, and walking where the
// host sends it (0.2 blocks a tick, as a player holding a key).
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Drives a test player; m_213846_ prints to standard output instead of sending to the client, and
 * m_36176_ never sets a thrower and ignores includeThrower, unlike Minecraft.
 */
public class Player extends LivingEntity {
    private final Component name;
    private final Inventory inventory = new Inventory();
    private final FoodData foodData = new FoodData();
    public final AbstractContainerMenu f_36095_ = new AbstractContainerMenu(), f_36096_ = f_36095_;
    public boolean creative, spectator;
    public Vec3 walkingTo;

    public Player(Level level, String name, double x, double y, double z) {
        super(level, x, y, z);
        this.name = Component.m_237113_(name);
    }

    public Component m_7755_() { return name; }
    public Inventory m_150109_() { return inventory; }
    public FoodData m_36324_() { return foodData; }
    public boolean m_7500_() { return creative; }
    public boolean m_5833_() { return spectator; }

    public void m_213846_(Component message) { System.out.println("[" + name.getString() + "] " + message.getString()); }

    public ItemEntity m_36176_(ItemStack stack, boolean includeThrower) {
        return stack.m_41619_() ? null : new ItemEntity(level, m_20185_(), m_20186_() + 1.3, m_20189_(), stack);
    }

    public ItemStack getItemInHand(InteractionHand hand) { return inventory.m_8020_(hand == InteractionHand.MAIN_HAND ? inventory.f_35977_ : 40); }
    public void m_21008_(InteractionHand hand, ItemStack stack) { inventory.m_6836_(hand == InteractionHand.MAIN_HAND ? inventory.f_35977_ : 40, stack); }

    @Override
    public void tick() {
        super.tick();
        if (walkingTo == null) return;
        Vec3 way = walkingTo.m_82546_(m_20182_());
        m_6478_(MoverType.SELF, way.m_82553_() <= 0.2 ? way : way.m_82541_().m_82490_(0.2));
        if (way.m_82553_() <= 0.2) walkingTo = null;
    }
}

// Stand-in for Forge's FMLCommonSetupEvent, posted on the mod's bus after it is constructed.
package net.minecraftforge.fml.event.lifecycle;

import net.minecraftforge.eventbus.api.Event;

public class FMLCommonSetupEvent extends Event {
}

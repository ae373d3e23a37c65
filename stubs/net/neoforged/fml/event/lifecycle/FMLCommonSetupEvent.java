// Stand-in for NeoForge's FMLCommonSetupEvent, posted on each mod's bus after construction.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;

public class FMLCommonSetupEvent extends Event {
}

// Stand-in for NeoForge's ModContainer: a loaded mod and its own (mod) event bus.
package net.neoforged.fml;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;

public class ModContainer {
    private final String modId;
    private final IEventBus eventBus = BusBuilder.builder().build();

    public ModContainer(String modId) {
        this.modId = modId;
    }

    public IEventBus getEventBus() {
        return eventBus;
    }
}

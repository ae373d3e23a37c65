// Stand-in for Minecraft 1.21.1's PreparableReloadListener: run on every data (re)load.
package net.minecraft.server.packs.resources;

import net.minecraft.util.profiling.ProfilerFiller;

public interface PreparableReloadListener {
    /**
     * Synchronous here; Minecraft's reload returns a future.
     */
    void reload(ResourceManager resourceManager, ProfilerFiller profiler);
}

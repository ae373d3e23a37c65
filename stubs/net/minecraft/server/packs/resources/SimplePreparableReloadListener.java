// Stand-in for Minecraft 1.21.1's SimplePreparableReloadListener: prepare, then apply what it gave.
package net.minecraft.server.packs.resources;

import net.minecraft.util.profiling.ProfilerFiller;

public abstract class SimplePreparableReloadListener<T> implements PreparableReloadListener {
    @Override
    public final void reload(ResourceManager resourceManager, ProfilerFiller profiler) {
        // Here both steps run inline on the caller's thread; Minecraft prepares off-thread and
        // applies on the game thread.
        apply(prepare(resourceManager, profiler), resourceManager, profiler);
    }

    protected abstract T prepare(ResourceManager resourceManager, ProfilerFiller profiler);

    protected abstract void apply(T prepared, ResourceManager resourceManager, ProfilerFiller profiler);
}

// Stand-in for Minecraft 1.21.1's ProfilerFiller; nothing is profiled here.
package net.minecraft.util.profiling;

public interface ProfilerFiller {
    ProfilerFiller INACTIVE = new ProfilerFiller() {};
}

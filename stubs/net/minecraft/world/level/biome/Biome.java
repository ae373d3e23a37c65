// Stand-in for Minecraft 1.21.1's Biome; biomes are known here by key only.
package net.minecraft.world.level.biome;

public class Biome {
}

// Stand-in for Minecraft 1.21.1's Level: one dimension, one biome everywhere, and its entities.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.biome.Biome;

public class Level {
    private final ResourceKey<Level> dimension;
    private final ResourceKey<Biome> biome;
    private final List<Entity> entities = new ArrayList<>();

    public Level(ResourceKey<Level> dimension, ResourceKey<Biome> biome) {
        this.dimension = dimension;
        this.biome = biome;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    /**
     * Ignores pos and gives the level's single biome, while Minecraft looks up the biome at that
     * position.
     */
    public Holder<Biome> getBiome(BlockPos pos) {
        return new Holder<>(biome);
    }

    public boolean addFreshEntity(Entity entity) {
        return entities.add(entity);
    }

    public List<Entity> getAllEntities() {
        return entities;
    }
}

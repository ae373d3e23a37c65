// Stand-in for Minecraft 1.21.1's ServerLevelAccessor: where server code spawns entities.
package net.minecraft.world.level;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

public interface ServerLevelAccessor {
    ServerLevel getLevel();

    boolean addFreshEntity(Entity entity);
}

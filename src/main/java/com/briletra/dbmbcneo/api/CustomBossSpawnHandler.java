/*
 * Contract for plug-ins that spawn a boss in their own way: each names its mod and trigger ID,
 * checks and performs the spawn, and can optionally build a display mob.
 */
package com.briletra.dbmbcneo.api;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.neoforged.fml.ModList;

public interface CustomBossSpawnHandler {
    String getModId();
    String getTriggerId();
    boolean canSpawn(ServerLevel level, BlockPos pos);
    @Nullable
    Mob spawnBoss(ServerLevel level, BlockPos pos, String bossId);
    @Nullable
    default Mob createDisplayMob(Level level, String bossId) {
        return null;
    }

    default boolean isModLoaded() {
        return ModList.get().isLoaded(getModId());
    }
}

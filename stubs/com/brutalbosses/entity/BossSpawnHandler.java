// Stand-in for Brutal Bosses' BossSpawnHandler: spawns one of its bosses, a strengthened mob of a
// random kind, at a position.
package com.brutalbosses.entity;

import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.ServerLevelAccessor;

public class BossSpawnHandler {
    private static final String[] BOSS_KINDS = {"zombie", "skeleton", "spider", "witch", "pillager", "husk"};

    public static Mob spawnRandomBossAndReturn(ServerLevelAccessor level, BlockPos pos) {
        String kind = BOSS_KINDS[ThreadLocalRandom.current().nextInt(BOSS_KINDS.length)];
        Mob boss = (Mob) BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.fromNamespaceAndPath("minecraft", kind)).create(level.getLevel());
        boss.setPos(pos);
        level.addFreshEntity(boss);
        return boss;
    }
}

/*
 * Spawn handler that reaches a random-boss spawn method in another mod through reflection. The
 * method is looked up lazily on the first canSpawn or spawnBoss call and cached in spawnMethod.
 * The initialized flag marks the lookup as done whether it succeeded or not, so a failed lookup is
 * not retried; spawnMethod then stays null, canSpawn returns false and spawnBoss returns null.
 */
package com.briletra.dbmbcneo.handlers;

import com.briletra.dbmbcneo.api.CustomBossSpawnHandler;

import java.lang.reflect.Method;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.ServerLevelAccessor;

public class BrutalBossesSpawnHandler implements CustomBossSpawnHandler {
    private static final String MOD_ID = "brutalbosses";
    private static final String TRIGGER_ID = "brutalbosses:randomboss";
    private Method spawnMethod;
    private boolean initialized = false;

    @Override
    public String getModId() {
        return MOD_ID;
    }

    @Override
    public String getTriggerId() {
        return TRIGGER_ID;
    }

    @Override
    public boolean canSpawn(ServerLevel level, BlockPos pos) {
        ensureInitialized();
        // initialized is true after ensureInitialized, so the result depends on whether a method
        // was found.
        return initialized && spawnMethod != null;
    }

    @Override
    @Nullable
    public Mob spawnBoss(ServerLevel level, BlockPos pos, String bossId) {
        ensureInitialized();

        if (!initialized || spawnMethod == null) {
            return null;
        }

        try {
            // The method is static, so the receiver is null, and ServerLevel satisfies both
            // looked-up signatures, including the ServerLevelAccessor one.
            Object result = spawnMethod.invoke(null, level, pos);
            // A null or non-Mob result is treated as a failed spawn.
            if (!(result instanceof Mob mob)) return null;
            // This marks the spawned boss as persistent so it does not despawn like an ordinary
            // mob.
            mob.setPersistenceRequired();
            System.out.println("[DBMB] Brutal Bosses spawned successfully at " + pos);
            return mob;
        } catch (Exception e) {
            System.err.println("[DBMB] Failed to spawn Brutal Boss: " + e.getMessage());
            return null;
        }
    }

    // Looks up the spawn method once: the addon's compat class first, then Brutal Bosses itself
    private void ensureInitialized() {
        if (initialized) return;

        try {
            // The fallback is tried only on ClassNotFoundException. If this class exists but lacks
            // the method, the outer catch logs the error and the direct lookup is never attempted.
            Class<?> compatClass = Class.forName("com.pla.dailyboss_brutal_bosses.BrutalBossesCompat");
            spawnMethod = compatClass.getDeclaredMethod("spawnRandomBossAndReturn", ServerLevel.class, BlockPos.class);
            spawnMethod.setAccessible(true);
            System.out.println("[DBMB] Brutal Bosses integration initialized via official addon");
        } catch (ClassNotFoundException e) {
            try {
                Class<?> handlerClass = Class.forName("com.brutalbosses.entity.BossSpawnHandler");
                spawnMethod = handlerClass.getDeclaredMethod("spawnRandomBossAndReturn", ServerLevelAccessor.class, BlockPos.class);
                spawnMethod.setAccessible(true);
                System.out.println("[DBMB] Brutal Bosses integration initialized directly");
            } catch (Exception ex) {
                System.err.println("[DBMB] Could not initialize Brutal Bosses integration: " + ex.getMessage());
            }
        } catch (Exception e) {
            System.err.println("[DBMB] Error initializing Brutal Bosses handler: " + e.getMessage());
        }

        // This is set even when both lookups failed, which stops further lookup attempts.
        initialized = true;
    }
}

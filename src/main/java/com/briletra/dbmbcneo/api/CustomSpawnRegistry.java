/*
 * Static registry that maps trigger IDs or trailing-'*' patterns to spawn handlers, which boss IDs
 * are looked up against. A lookup tries the exact key first and then scans the patterns. Spawning
 * and display-mob creation delegate to the matched handler, and validation uses the registry to
 * let handled IDs skip the entity check.
 */
package com.briletra.dbmbcneo.api;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class CustomSpawnRegistry {
    private static final Map<String, CustomBossSpawnHandler> HANDLERS = new HashMap<>();

    public static void register(CustomBossSpawnHandler handler) {
        register(handler, handler.getTriggerId());
    }

    public static void register(CustomBossSpawnHandler handler, String pattern) {
        // A handler whose mod is not loaded is never stored, and registering the same pattern
        // again replaces the earlier handler.
        if (handler.isModLoaded()) {
            HANDLERS.put(pattern, handler);
            System.out.println("[DBMB] Registered custom spawn handler: " + pattern);
        } else {
            System.out.println("[DBMB] Skipping handler registration (mod not loaded): " + handler.getModId());
        }
    }

    public static boolean hasCustomHandler(String bossId) {
        return getHandler(bossId).isPresent();
    }

    public static Optional<CustomBossSpawnHandler> getHandler(String bossId) {
        if (HANDLERS.containsKey(bossId)) {
            return Optional.of(HANDLERS.get(bossId));
        }

        // HashMap iteration order is unspecified, so when two wildcard patterns both match an ID,
        // which handler is returned is not fixed.
        for (Map.Entry<String, CustomBossSpawnHandler> entry : HANDLERS.entrySet()) {
            String pattern = entry.getKey();
            if (matchesPattern(bossId, pattern)) {
                return Optional.of(entry.getValue());
            }
        }

        return Optional.empty();
    }

    // A trailing '*' in the pattern acts as a prefix wildcard
    private static boolean matchesPattern(String id, String pattern) {
        if (pattern.endsWith("*")) {
            // For "mymod:*" the prefix is "mymod:", which matches "mymod:dragon". A bare "*" gives
            // an empty prefix and so matches every ID.
            String prefix = pattern.substring(0, pattern.length() - 1);
            return id.startsWith(prefix);
        }
        return id.equals(pattern);
    }

    @Nullable
    public static Mob tryCustomSpawn(String bossId, ServerLevel level, BlockPos pos) {
        // When canSpawn is false the result is null, the same as when no handler is found.
        return getHandler(bossId)
                .filter(handler -> handler.canSpawn(level, pos))
                .map(handler -> handler.spawnBoss(level, pos, bossId))
                .orElse(null);
    }

    @Nullable
    public static Mob createDisplayMob(String bossId, Level level) {
        return getHandler(bossId)
                .map(handler -> handler.createDisplayMob(level, bossId))
                .orElse(null);
    }

    public static boolean skipEntityValidation(String bossId) {
        // IDs with this namespace prefix skip the entity check even when no handler is registered
        // for them.
        if (bossId != null && bossId.startsWith("cobblemon:")) {
            return true;
        }
        return hasCustomHandler(bossId);
    }

    public static void clear() {
        HANDLERS.clear();
    }
}

package com.briletra.dbmbcneo;

import com.briletra.dbmbcneo.api.CustomSpawnRegistry;
import com.google.gson.JsonObject;
import com.pla.pladailyboss.data.BossLootData;
import com.pla.pladailyboss.data.DailyBossLoader;
import com.pla.pladailyboss.enums.BossLootDataState;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

/**
 * Adds placeholder entries for IDs that DailyBoss does not already know about.
 */
public class BossInjector {
    /**
     * Injects boss entity definitions into DailyBoss's registry.
     *
     * <p>Injection strategy:</p>
     * <ul>
     *   <li>Skip IDs already present in DailyBossLoader.BOSS_LOOT_TABLES</li>
     *   <li>Add an empty entry for IDs that have a custom handler or skip entity validation</li>
     *   <li>Log successes and failures</li>
     * </ul>
     */
    public static void injectBosses(Set<String> bossIds) {
        try {
            // Strategy: inject into DailyBoss's BOSS_LOOT_TABLES map
            Map<String, BossLootData> bossMap = DailyBossLoader.BOSS_LOOT_TABLES;

            int injectedCount = 0;
            for (String bossId : bossIds) {
                // Entries already present are left alone, so loaded loot data is never replaced.
                if (bossMap.containsKey(bossId)) {
                    continue;
                }

                // IDs with neither a custom handler nor skipped validation are only logged, not
                // added.
                if (CustomSpawnRegistry.hasCustomHandler(bossId) || CustomSpawnRegistry.skipEntityValidation(bossId)) {
                    System.out.println("[DBMB] Injecting custom/special entry: " + bossId);
                    // The placeholder has empty lists and an empty JsonObject, in state AVAILABLE.
                    BossLootData newData = new BossLootData(
                            Collections.emptyList(),
                            new JsonObject(),
                            BossLootDataState.AVAILABLE,
                            Collections.emptyList(),
                            false);
                    bossMap.put(bossId, newData);
                    injectedCount++;
                } else {
                    System.out.println("[DBMB] Warning: Boss not in map and no custom handler: " + bossId);
                }
            }

            if (injectedCount > 0) {
                System.out.println("[DBMB] Injected " + injectedCount + " custom handler entries");
            }

        } catch (Exception e) {
            System.err.println("[DBMB] Failed to inject bosses: " + e.getMessage());
            e.printStackTrace();
        }
    }

}

/*
 * Checks two rules the mod adds to the host's stats reading and boss unlocking: alias kill counts
 * when stats are missing or empty, and the force_unlock_all setting.
 */
package com.briletra.dbmbcneo;

import static com.briletra.dbmbcneo.TestServer.*;
import static org.junit.jupiter.api.Assertions.*;

import com.pla.pladailyboss.data.DailyBossLoader;
import com.pla.pladailyboss.data.StatsReader;
import com.pla.pladailyboss.enums.BossEntryState;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MixinRulesTest {
    @BeforeEach
    void emptyServer() {
        reset();
    }

    @Test
    void aliasKillCountIsMinusOneWithoutStatsAndZeroWithoutKills() {
        config("{\"boss_rules\": {\"minecraft:wither\": {\"aliases\": [\"test:withered_king\"]}}}");
        // Before any stats file exists for the player, the count is -1.
        assertEquals(-1, StatsReader.getMobKillCountFromStatsFile(SERVER, player("minecraft:overworld"), "minecraft:wither"));

        // The file exists but has no minecraft:killed object, so the count is 0, not -1.
        write("world/stats/" + standin.Launcher.DEFAULT_PLAYER + ".json", "{\"stats\": {}}");
        assertEquals(0, StatsReader.getMobKillCountFromStatsFile(SERVER, player("minecraft:overworld"), "minecraft:wither"));
    }

    @Test
    void forceUnlockAllUnlocksEveryBoss() {
        datapack("dailyboss/minecraft/wither.json", "{}");
        // The wither has no rule and no kills, so only force_unlock_all can mark it DEFEATED and
        // put it in the candidate list.
        config("{\"global_settings\": {\"force_unlock_all\": true}}");
        GAME.reload();

        assertEquals(BossEntryState.DEFEATED,
                DailyBossLoader.getBossEntriesForPlayer(player("minecraft:overworld"), SERVER).stream()
                        .filter(entry -> entry.name.equals("minecraft:wither")).findFirst().orElseThrow().state);
        assertTrue(DailyBossLoader.getListBasedOnKilledMob(player("minecraft:overworld"), SERVER).contains("minecraft:wither"));
    }
}

/*
 * Drives the spawn-rule config through config(), which writes the rules file and loads it at once.
 * Each test then checks one outcome: the spawn decision, migration of legacy lists, fallbacks for
 * bad values, alias resolution or loot overrides. spawns() and witherRule() pin the boss to
 * minecraft:wither, so a test only varies the dimension, biome or rule. Some tests read the
 * rewritten file back through savedRules() or CONFIG to check what load saved.
 */
package com.briletra.dbmbcneo;

import static com.briletra.dbmbcneo.TestServer.*;
import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pla.pladailyboss.data.BossLootData;
import com.pla.pladailyboss.enums.BossLootDataState;

import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class BossSpawnConfigTest {
    @BeforeEach
    void emptyServer() {
        reset();
    }

    /**
     * Both names get the minecraft: prefix, so spawns("the_nether", "plains") asks about
     * minecraft:the_nether and minecraft:plains.
     */
    private static boolean spawns(String dimension, String biome) {
        return BossSpawnConfig.canBossSpawn("minecraft:wither", "minecraft:" + dimension, "minecraft:" + biome);
    }

    /**
     * Replaces the whole config, so global_settings are absent and only this one rule exists.
     */
    private static void witherRule(String rule) {
        config("{\"boss_rules\": {\"minecraft:wither\": " + rule + "}}");
    }

    @Test
    void unknownIdsAreRefusedAndRulesOrDefaultDecideTheRest() {
        // With default_enabled false, the wither, which has no rule, is refused. The warden is
        // refused by its own rule, and an id that is no registered entity is refused either way.
        config("{\"global_settings\": {\"default_enabled\": false}, \"boss_rules\": {\"minecraft:warden\": {\"enabled\": false}}}");
        assertFalse(spawns("overworld", "plains"));
        assertFalse(BossSpawnConfig.canBossSpawn("minecraft:warden", "minecraft:overworld", "minecraft:plains"));
        assertFalse(BossSpawnConfig.canBossSpawn("test:not_an_entity", "minecraft:overworld", "minecraft:plains"));

        // An empty config lets a boss without a rule spawn. An unregistered id is still refused,
        // but a cobblemon id passes without being a registered entity.
        config("{}");
        assertTrue(spawns("overworld", "plains"));
        assertFalse(BossSpawnConfig.canBossSpawn("test:not_an_entity", "minecraft:overworld", "minecraft:plains"));
        assertTrue(BossSpawnConfig.canBossSpawn("cobblemon:pikachu", "minecraft:overworld", "minecraft:plains"));
    }

    @Test
    void whitelistsMatchTheDimensionOrTheBiome() {
        witherRule("{\"dimensions\": [\"minecraft:the_nether\"]}");
        assertTrue(spawns("the_nether", "plains"));
        assertFalse(spawns("overworld", "plains"));

        witherRule("{\"biomes\": [\"minecraft:desert\"]}");
        assertTrue(spawns("overworld", "desert"));
        assertFalse(spawns("overworld", "plains"));

        // With both lists, matching either one is enough: nether with plains and overworld with
        // desert both spawn.
        witherRule("{\"dimensions\": [\"minecraft:the_nether\"], \"biomes\": [\"minecraft:desert\"]}");
        assertTrue(spawns("the_nether", "plains"));
        assertTrue(spawns("overworld", "desert"));
        assertFalse(spawns("overworld", "plains"));
    }

    @Test
    void requireBiomeMatchNeedsBothListsToMatch() {
        // require_biome_match makes the wither need the nether and the desert together. The warden
        // has no biome list, so the nether alone lets it spawn.
        config("{\"global_settings\": {\"require_biome_match\": true}, \"boss_rules\": {"
                + "\"minecraft:wither\": {\"dimensions\": [\"minecraft:the_nether\"], \"biomes\": [\"minecraft:desert\"]},"
                + "\"minecraft:warden\": {\"dimensions\": [\"minecraft:the_nether\"]}}}");
        assertFalse(spawns("the_nether", "plains"));
        assertTrue(spawns("the_nether", "desert"));
        assertTrue(BossSpawnConfig.canBossSpawn("minecraft:warden", "minecraft:the_nether", "minecraft:plains"));
    }

    @Test
    void blacklistModeInvertsTheLists() {
        // blacklist_mode turns the dimension list into the places the boss may not spawn.
        witherRule("{\"blacklist_mode\": true, \"dimensions\": [\"minecraft:the_nether\"]}");
        assertTrue(spawns("overworld", "plains"));
        assertFalse(spawns("the_nether", "plains"));
    }

    @Test
    void brokenOrNonObjectFilesAreReplacedByDefaults() throws Exception {
        // One input is truncated JSON and the other is valid JSON that is not an object. Both must
        // leave a saved file with empty boss_rules and default_enabled true.
        for (String broken : new String[] {"{\"boss_rules\": {", "[]"}) {
            config(broken);
            JsonObject saved = JsonParser.parseString(Files.readString(CONFIG)).getAsJsonObject();
            assertEquals(0, saved.getAsJsonObject("boss_rules").size(), broken);
            assertTrue(saved.getAsJsonObject("global_settings").get("default_enabled").getAsBoolean(), broken);
        }
        // The file that failed to parse is kept, not overwritten.
        assertEquals("{\"boss_rules\": {", Files.readString(CONFIG.resolveSibling("dailyboss_spawn_rules.json.broken")));
    }

    @Test
    void legacyListsBecomeRulesAndTheFileIsRewritten() throws Exception {
        // The warden is in both lists and ends up enabled, so the enabled list wins. The zombie is
        // only in the disabled list.
        config("{\"enabled_bosses\": [\"minecraft:wither\", \"minecraft:warden\"], \"disabled_bosses\": [\"minecraft:warden\", \"minecraft:zombie\"]}");
        Map<String, BossSpawnConfig.SpawnRule> rules = BossSpawnConfig.getAllRules();
        assertTrue(rules.get("minecraft:wither").enabled);
        assertTrue(rules.get("minecraft:warden").enabled);
        assertFalse(rules.get("minecraft:zombie").enabled);
        // The rewrite drops the legacy keys and keeps all three bosses as boss_rules entries.
        assertFalse(Files.readString(CONFIG).contains("enabled_bosses"));
        assertEquals(Set.of("minecraft:wither", "minecraft:warden", "minecraft:zombie"), savedRules().keySet());
    }

    @Test
    void badRuleValuesFallBackToDefaults() {
        // Every bad value has the wrong JSON type. The wither rule is a boolean instead of an
        // object, "yes" and 1 stand where booleans belong, and dimensions is a string instead of
        // an array.
        config("{\"global_settings\": {\"default_enabled\": false, \"force_unlock_all\": \"yes\"}, \"boss_rules\": {"
                + "\"minecraft:wither\": true, \"minecraft:warden\": {\"enabled\": \"yes\", \"force_unlock\": 1, \"dimensions\": \"minecraft:the_nether\"}}}");
        BossSpawnConfig.SpawnRule warden = BossSpawnConfig.getAllRules().get("minecraft:warden");
        // The wither's non-object rule falls back to default_enabled, here false, not to its own
        // value true.
        assertFalse(BossSpawnConfig.getAllRules().get("minecraft:wither").enabled);
        assertFalse(warden.enabled);
        assertFalse(warden.forceUnlock);
        // The lone string is still accepted as a one-element dimension set.
        assertEquals(Set.of("minecraft:the_nether"), warden.allowedDimensions);
        assertFalse(BossSpawnConfig.getConfigData().globalSettings.forceUnlockAll);
    }

    @Test
    void aliasesResolveCaseInsensitivelyAndNeverToThemselves() {
        // The alias list is trimmed and lowercased, the boss's own id is dropped and "bad id" is
        // skipped, leaving one alias.
        witherRule("{\"aliases\": [\" Test:Withered_King \", \"minecraft:wither\", \"bad id\"]}");
        assertEquals(Set.of("test:withered_king"), BossSpawnConfig.getAllRules().get("minecraft:wither").aliases);
        // resolveBossId trims and lowercases before lookup. An id with no alias comes back
        // normalized, and blank input comes back unchanged.
        assertEquals("minecraft:wither", BossSpawnConfig.resolveBossId("TEST:WITHERED_KING "));
        assertEquals("minecraft:zombie", BossSpawnConfig.resolveBossId(" Minecraft:Zombie"));
        assertEquals("  ", BossSpawnConfig.resolveBossId("  "));
        // Asked with an alias, getAllKnownBossIds returns the canonical id together with its
        // aliases.
        assertEquals(Set.of("minecraft:wither", "test:withered_king"), BossSpawnConfig.getAllKnownBossIds("test:withered_king"));
    }

    @Test
    void lootOverridesSkipUnchangedTablesAndReplaceWithoutDefaults() {
        config("{\"boss_rules\": {"
                + "\"minecraft:wither\": {\"loot\": {\"loot_tables\": [\"test:same\"]}},"
                + "\"minecraft:warden\": {\"loot\": {\"loot_tables\": [\" test:new \", \"test:new\"], \"append_defaults\": true}},"
                + "\"minecraft:zombie\": {\"loot\": {\"append_defaults\": true}}}}");
        // The wither already has exactly the override's table list, so its entry must remain the
        // very same object.
        BossLootData wither = new BossLootData(List.of("test:same"), new JsonObject(), BossLootDataState.UN_AVAILABLE, List.of(), false);
        Map<String, BossLootData> tables = new HashMap<>(Map.of("minecraft:wither", wither));

        BossSpawnConfig.applyLootOverrides(tables);

        assertSame(wither, tables.get("minecraft:wither"));
        // The warden's tables are trimmed and deduplicated to one entry. There were no default
        // tables, so nothing is appended, and the new entry is AVAILABLE.
        assertEquals(List.of("test:new"), tables.get("minecraft:warden").lootTables);
        assertEquals(BossLootDataState.AVAILABLE, tables.get("minecraft:warden").state);
        // A loot block without loot_tables adds no entry.
        assertFalse(tables.containsKey("minecraft:zombie"));
    }
}

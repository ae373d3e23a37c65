/*
 * Checks which boss ids and aliases the datapack scan collects from JSON files under dailyboss/ in
 * the test datapack. Each test starts from an emptied server through reset(), writes files with
 * datapack(), then compares the scan's bossIds set or aliases map with the exact expected
 * contents.
 */
package com.briletra.dbmbcneo;

import static com.briletra.dbmbcneo.TestServer.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class BossDatapackScannerTest {
    @BeforeEach
    void emptyServer() {
        reset();
    }

    @Test
    void idFieldsAreTriedInOrderThenThePath() {
        // The id field wins over entity when both are valid, so this file gives minecraft:wither.
        datapack("dailyboss/a.json", "{\"id\": \"minecraft:wither\", \"entity\": \"minecraft:zombie\"}");
        // An id that is not a valid resource id is passed over, and the entity field supplies
        // minecraft:warden.
        datapack("dailyboss/b.json", "{\"id\": \"Not Valid!\", \"entity\": \"minecraft:warden\"}");
        // The value " Blaze " becomes minecraft:blaze, so values are trimmed and lowercased and a
        // bare name gets the minecraft namespace.
        datapack("dailyboss/c.json", "{\"mob\": \" Blaze \"}");
        // boss_entity is tried before name: the result is minecraft:ghast, not minecraft:pig.
        datapack("dailyboss/d.json", "{\"boss_entity\": \"minecraft:ghast\", \"name\": \"minecraft:pig\"}");
        // With no usable field, the folder and file name give the id, mymod:big_boss; plain.json
        // has no folder, so it takes the datapack namespace test.
        datapack("dailyboss/mymod/big_boss.json", "{\"entity\": \"?\"}");
        datapack("dailyboss/plain.json", "{}");

        assertEquals(Set.of("minecraft:wither", "minecraft:warden", "minecraft:blaze", "minecraft:ghast", "mymod:big_boss", "test:plain"),
                BossDatapackScanner.scanDatapacks(SERVER).bossIds);
    }

    @Test
    void commentCobblemonAndUnreadableFilesAreSkipped() {
        // A leading underscore skips the file even though its id is valid.
        datapack("dailyboss/_comment.json", "{\"id\": \"minecraft:wither\"}");
        datapack("dailyboss/cobblemon/pikachu.json", "{}");
        // A top-level array is not an object, so nothing is read from it.
        datapack("dailyboss/list.json", "[\"minecraft:warden\"]");
        datapack("dailyboss/notes.txt", "{\"id\": \"minecraft:zombie\"}");
        datapack("dailyboss/ok.json", "{\"id\": \"minecraft:ghast\"}");

        assertEquals(Set.of("minecraft:ghast"), BossDatapackScanner.scanDatapacks(SERVER).bossIds);
    }

    @Test
    void objectAliasesWithBadTargetsPointAtTheirBoss() {
        // The file path makes this boss minecraft:wither. A bad string and a non-string target
        // both fall back to it, a valid target is kept, and the self-alias is dropped from the
        // map.
        datapack("dailyboss/minecraft/wither.json",
                "{\"aliases\": {\"test:a\": \"Bad Target!\", \"test:b\": {}, \"test:c\": \"minecraft:wither_skeleton\", \"minecraft:wither\": \"minecraft:wither\"}}");

        assertEquals(Map.of("test:a", "minecraft:wither", "test:b", "minecraft:wither", "test:c", "minecraft:wither_skeleton"),
                BossDatapackScanner.scanDatapacks(SERVER).aliases);
    }
}

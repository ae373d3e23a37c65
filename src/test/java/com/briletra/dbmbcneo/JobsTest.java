/*
 * Runs each job of the mod from the entry point the host uses: mod construction, server start,
 * resource reload, a player's candidate list and boss entries, network messages, stats reading,
 * key-entity spawning, the boss screen and rule editing. Each test begins with reset(), so the
 * config, datapacks and world folders are empty and only the Brutal Bosses handler is registered.
 * Tests shape the game with datapack(), config() and kills(), trigger the host path, then inspect
 * static state such as DailyBossLoader.BOSS_LOOT_TABLES or the rewritten config file.
 */
package com.briletra.dbmbcneo;

import static com.briletra.dbmbcneo.TestServer.*;
import static org.junit.jupiter.api.Assertions.*;

import com.briletra.dbmbcneo.api.CustomBossSpawnHandler;
import com.briletra.dbmbcneo.api.CustomSpawnRegistry;
import com.google.gson.JsonObject;
import com.pla.pladailyboss.PlaDailyBoss;
import com.pla.pladailyboss.client.screen.BossScreen;
import com.pla.pladailyboss.data.BossEntry;
import com.pla.pladailyboss.data.BossLootData;
import com.pla.pladailyboss.data.DailyBossLoader;
import com.pla.pladailyboss.data.StatsReader;
import com.pla.pladailyboss.entity.KeyEntity;
import com.pla.pladailyboss.enums.BossEntryState;
import com.pla.pladailyboss.enums.BossLootDataState;
import com.pla.pladailyboss.network.AskForDataMessage;
import com.pla.pladailyboss.network.BossListMessage;
import com.pla.pladailyboss.network.ClientPayloadHandler;
import com.pla.pladailyboss.network.ServerPayloadHandler;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.ModLoadingContext;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Launcher;

/** One test per job of the mod, each started where the host starts it. */
class JobsTest {
    /** Wither and warden (killed), the warden only in the nether; a forced elder guardian. */
    private static final String RULES = "{\"boss_rules\": {"
            + "\"minecraft:wither\": {\"aliases\": [\"minecraft:wither_skeleton\"]},"
            + "\"minecraft:warden\": {\"dimensions\": [\"minecraft:the_nether\"]},"
            + "\"minecraft:elder_guardian\": {\"force_unlock\": true}}}";

    @BeforeEach
    void emptyServer() {
        reset();
    }

    /**
     * Writes four boss files and kills for the wither, its alias wither_skeleton and the warden.
     * The elder guardian gets no kill, so only its force_unlock rule can unlock it. The rules are
     * loaded before GAME.reload() runs.
     */
    private static void bossesKilled() {
        for (String boss : new String[] {"wither", "wither_skeleton", "warden", "elder_guardian"}) {
            datapack("dailyboss/minecraft/" + boss + ".json", "{}");
        }
        kills("{\"minecraft:wither\": 1, \"minecraft:wither_skeleton\": 1, \"minecraft:warden\": 1}");
        config(RULES);
        GAME.reload();
    }

    /**
     * Draws at mouse 0,0 with partial tick 0 into a fresh GuiGraphics and returns its recorded
     * draw calls, one string each.
     */
    private static List<String> render(BossScreen screen) {
        GuiGraphics graphics = new GuiGraphics();
        screen.render(graphics, 0, 0, 0);
        return graphics.drawn;
    }

    /** A handler of the "minecraft" mod that spawns nothing and shows a zombie. */
    private static CustomBossSpawnHandler handler(String triggerId) {
        return new CustomBossSpawnHandler() {
            public String getModId() { return "minecraft"; }
            public String getTriggerId() { return triggerId; }
            public boolean canSpawn(ServerLevel level, BlockPos pos) { return true; }
            public Mob spawnBoss(ServerLevel level, BlockPos pos, String bossId) { return null; }
            public Mob createDisplayMob(Level level, String bossId) {
                // The display mob is a zombie created from the entity registry in the given level.
                return (Mob) BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.tryParse("minecraft:zombie")).create(level);
            }
        };
    }

    @Test
    void modLoadCreatesConfigRegistersHandlerAndListensOnBothBuses() {
        // Clears the handlers and deletes the config, so the assertions below show that the
        // constructor itself registers the handler and writes the file.
        CustomSpawnRegistry.clear();
        CONFIG.toFile().delete();
        ModContainer container = new ModContainer("dbmbcneo");
        // The active container is set before construction; later, the mod's setup listener is
        // reached through this container's event bus.
        ModLoadingContext.get().setActiveContainer(container);
        DBMBMod mod = new DBMBMod();
        try {
            assertTrue(ModList.get().isLoaded("dbmbcneo"), "found through META-INF/neoforge.mods.toml");
            assertTrue(Files.exists(CONFIG));
            assertTrue(savedRules().entrySet().isEmpty());
            assertTrue(CustomSpawnRegistry.hasCustomHandler("brutalbosses:randomboss"));
            // Common setup is posted on the mod bus and detected through the text the mod prints.
            assertTrue(output(() -> container.getEventBus().post(new FMLCommonSetupEvent())).contains("Common setup phase"));
            // DailyBoss's loader, the first instance's listener and this one's.
            assertEquals(3, NeoForge.EVENT_BUS.post(new AddReloadListenerEvent()).getListeners().size());
        } finally {
            // Unregistering this instance keeps its reload listener out of later
            // AddReloadListenerEvent posts, and clearing the container leaves no active mod for
            // other tests.
            NeoForge.EVENT_BUS.unregister(mod);
            ModLoadingContext.get().setActiveContainer(null);
        }
    }

    @Test
    void serverStartAddsValidBossesInjectsHandlerBossesAndForcesUnlocks() {
        datapack("dailyboss/minecraft/wither.json", "{}");
        // A file nested under pladailyboss/dailyboss/ is still scanned and gives its entity field,
        // minecraft:warden.
        datapack("pladailyboss/dailyboss/any.json", "{\"entity\": \"minecraft:warden\"}");
        // This id names no registered entity, so it is missing from the saved rules below.
        datapack("dailyboss/other.json", "{\"id\": \"test:not_an_entity\"}");
        datapack("dailyboss/cataclysm/ignis.json", "{}");
        config("{\"boss_rules\": {\"cataclysm:ignis\": {\"force_unlock\": true}}}");
        // The host loader runs first and leaves ignis UN_AVAILABLE. Only the server-start hook's
        // force_unlock can turn it AVAILABLE.
        new DailyBossLoader().reload(SERVER.getResourceManager(), ProfilerFiller.INACTIVE);
        assertEquals(BossLootDataState.UN_AVAILABLE, DailyBossLoader.BOSS_LOOT_TABLES.get("cataclysm:ignis").state);

        ServerLifecycleHooks.handleServerStarted(SERVER);

        // Server start saves a rule for every valid scanned boss and for the registered handler's
        // trigger id.
        assertEquals(Set.of("minecraft:wither", "minecraft:warden", "brutalbosses:randomboss", "cataclysm:ignis"),
                savedRules().keySet());
        assertTrue(DailyBossLoader.BOSS_LOOT_TABLES.containsKey("brutalbosses:randomboss"));
        assertEquals(BossLootDataState.AVAILABLE, DailyBossLoader.BOSS_LOOT_TABLES.get("cataclysm:ignis").state);
    }

    @Test
    void datapackAliasesOfEntitiesReachTheConfig() {
        datapack("dailyboss/minecraft/wither.json", "{\"aliases\": [\"test:withered_king\"]}");
        // The object form maps each alias to a target. test:nobody points at an id that is well
        // formed but no registered entity, so it stays unresolved below.
        datapack("dailyboss/minecraft/warden.json",
                "{\"aliases\": {\"test:deep_king\": \"minecraft:warden\", \"test:nobody\": \"test:not_an_entity\"}}");
        GAME.reload();

        assertEquals("[\"test:withered_king\"]", savedRules().getAsJsonObject("minecraft:wither").get("aliases").toString());
        assertEquals("minecraft:wither", BossSpawnConfig.resolveBossId("test:withered_king"));
        assertEquals("minecraft:warden", BossSpawnConfig.resolveBossId("test:deep_king"));
        assertEquals("test:nobody", BossSpawnConfig.resolveBossId("test:nobody"));
    }

    @Test
    void reloadRereadsConfigAndRescans() {
        datapack("dailyboss/minecraft/wither.json", "{}");
        GAME.reload();
        assertTrue(BossSpawnConfig.canBossSpawn("minecraft:wither", "minecraft:overworld", "minecraft:plains"));

        // write() is used instead of config(), so only the reload can pick the change up. The
        // disabled wither proves the reload rereads the config, and the new warden file proves it
        // rescans the datapacks.
        write("config/dailyboss_spawn_rules.json", "{\"boss_rules\": {\"minecraft:wither\": {\"enabled\": false}}}");
        datapack("dailyboss/minecraft/warden.json", "{}");
        GAME.reload();

        assertFalse(BossSpawnConfig.canBossSpawn("minecraft:wither", "minecraft:overworld", "minecraft:plains"));
        assertTrue(savedRules().has("minecraft:warden"));
    }

    @Test
    void candidateListAddsForcedBossesKeepsAllowedOnesAndCollapsesAliases() {
        bossesKilled();
        List<String> overworld = DailyBossLoader.getListBasedOnKilledMob(player("minecraft:overworld"), SERVER);
        List<String> nether = DailyBossLoader.getListBasedOnKilledMob(player("minecraft:the_nether"), SERVER);

        // In the overworld, the warden is dropped by its nether-only rule and wither_skeleton
        // collapses into the wither. The elder guardian is added by force_unlock without a kill,
        // and the handler's boss is present too. A size of 3 rules out duplicates.
        assertEquals(Set.of("minecraft:wither", "minecraft:elder_guardian", "brutalbosses:randomboss"), Set.copyOf(overworld));
        assertEquals(3, overworld.size());
        // In the nether, the same warden rule now lets it through.
        assertTrue(nether.contains("minecraft:warden"));
    }

    @Test
    void bossEntriesAreFilteredDeduplicatedAndForcedBossesDefeated() {
        bossesKilled();
        List<String> entries = new ArrayList<>();
        DailyBossLoader.getBossEntriesForPlayer(player("minecraft:overworld"), SERVER)
                .forEach(entry -> entries.add(entry.name + " " + entry.state));

        // Every entry is DEFEATED, even the kill-less elder guardian and the handler boss. A size
        // of 3 rules out a second wither entry coming from its alias.
        assertEquals(Set.of("brutalbosses:randomboss DEFEATED", "minecraft:elder_guardian DEFEATED", "minecraft:wither DEFEATED"),
                Set.copyOf(entries));
        assertEquals(3, entries.size());
    }

    @Test
    void bossListSentToTheClientHasForcedBossesDefeated() {
        datapack("dailyboss/minecraft/elder_guardian.json", "{}");
        config("{\"boss_rules\": {\"minecraft:elder_guardian\": {\"force_unlock\": true}}}");
        GAME.reload();
        ServerPlayer player = player("minecraft:overworld");
        List<CustomPacketPayload> sent = new ArrayList<>();
        // The context runs queued work at once and collects replies, so the reply is already in
        // sent when the handler returns.
        IPayloadContext context = new IPayloadContext() {
            public Player player() { return player; }
            public void reply(CustomPacketPayload payload) { sent.add(payload); }
            public CompletableFuture<Void> enqueueWork(Runnable task) { task.run(); return CompletableFuture.completedFuture(null); }
        };

        String log = output(() -> ServerPayloadHandler.handleAskForDataMessage(new AskForDataMessage("boss_list"), context));

        BossEntry guardian = ((BossListMessage) sent.get(0)).bossEntryList().stream()
                .filter(entry -> entry.name.equals("minecraft:elder_guardian")).findFirst().orElseThrow();
        assertEquals(BossEntryState.DEFEATED, guardian.state);
        // The log line is printed while the boss list is being intercepted and reports how many
        // entries the list holds.
        assertTrue(log.contains("ServerPayloadHandlerMixin: Intercepting boss list. Size: 2"));
    }

    @Test
    void lootOverridesReplaceOrAppendAndAliasesShareThem() {
        // loot_table may be a single string or, as for the warden, an array.
        datapack("dailyboss/minecraft/wither.json", "{\"loot_table\": \"test:wither_default\"}");
        datapack("dailyboss/minecraft/warden.json", "{\"loot_table\": [\"test:warden_default\"]}");
        config("{\"boss_rules\": {"
                + "\"minecraft:wither\": {\"aliases\": [\"test:withered_king\"], \"loot\": {\"loot_tables\": [\"test:extra\"], \"append_defaults\": true}},"
                + "\"minecraft:warden\": {\"loot\": {\"loot_tables\": [\"test:warden_new\"]}}}}");

        new DailyBossLoader().reload(SERVER.getResourceManager(), ProfilerFiller.INACTIVE);

        BossLootData wither = DailyBossLoader.BOSS_LOOT_TABLES.get("minecraft:wither");
        // With append_defaults, the wither keeps its default table and adds test:extra after it.
        // The warden has no append_defaults, so its default is replaced.
        assertEquals(List.of("test:wither_default", "test:extra"), wither.lootTables);
        // The alias key maps to the same BossLootData object as the wither, not to a copy.
        assertSame(wither, DailyBossLoader.BOSS_LOOT_TABLES.get("test:withered_king"));
        assertEquals(List.of("test:warden_new"), DailyBossLoader.BOSS_LOOT_TABLES.get("minecraft:warden").lootTables);
    }

    @Test
    void killCountIsSummedOverAliases() {
        config("{\"boss_rules\": {\"minecraft:wither\": {\"aliases\": [\"test:withered_king\"]}}}");
        kills("{\"minecraft:wither\": 2, \"test:withered_king\": 3, \"minecraft:zombie\": 7}");
        // 2 + 3 = 5: kills of the canonical id and its alias are added, even when the alias is the
        // id asked about. The zombie's 7 is not counted.
        assertEquals(5, StatsReader.getMobKillCountFromStatsFile(SERVER, player("minecraft:overworld"), "test:withered_king"));
    }

    @Test
    void keyEntitySpawnsThroughCustomHandlerOrFallsBackOnNull() {
        ServerPlayer player = player("minecraft:overworld");
        KeyEntity key = PlaDailyBoss.KEY_ENTITY.create(player.level());
        // This is the level's live entity list, read after each spawn.
        List<Entity> entities = player.level().getAllEntities();

        // The Brutal Bosses handler spawns the first entity, which must be marked persistent.
        assertTrue(key.spawnBoss(player, "brutalbosses:randomboss"));
        assertTrue(((Mob) entities.get(0)).isPersistenceRequired());

        CustomSpawnRegistry.register(handler("minecraft:wither"));
        // This handler's spawnBoss returns null, so the key spawns minecraft:wither itself. The
        // zombie display mob is never placed.
        assertTrue(key.spawnBoss(player, "minecraft:wither"));
        assertEquals(ResourceLocation.tryParse("minecraft:wither"), BuiltInRegistries.ENTITY_TYPE.getKey(entities.get(1).getType()));
    }

    @Test
    void bossListReachesTheOpenScreenOnTheClientThreadOnly() {
        BossListMessage message = new BossListMessage(List.of(new BossEntry("minecraft:wither", BossEntryState.DEFEATED)));
        BossScreen screen = new BossScreen();
        // The handler only queues the update, so nothing is drawn until runAllTasks drains the
        // client queue.
        ClientPayloadHandler.handleBossListMessage(message, new Launcher.PayloadContext(null, true));
        assertEquals(List.of(), render(screen));

        Minecraft.getInstance().runAllTasks();
        assertTrue(render(screen).contains("text \"minecraft:wither\" at (15,25)"));

        screen.onClose();
        // The screen is closed, so the queued update must not throw when it finds no open screen.
        ClientPayloadHandler.handleBossListMessage(message, new Launcher.PayloadContext(null, true));
        assertDoesNotThrow(() -> Minecraft.getInstance().runAllTasks());
    }

    @Test
    void bossCardsDrawDisplayMobsSkipUnknownIdsAndDrawKnownEntities() {
        player("minecraft:overworld");
        CustomSpawnRegistry.register(handler("test:shown_boss"));
        BossScreen screen = new BossScreen();
        screen.setEntityIdStrings(List.of(new BossEntry("test:shown_boss", BossEntryState.DEFEATED),
                new BossEntry("test:unknown", BossEntryState.UNDEFEATED),
                new BossEntry("minecraft:wither", BossEntryState.UNDEFEATED)));

        List<String> drawn = render(screen);
        screen.onClose();

        // The defeated shown_boss card draws only its display mob, a zombie from the handler.
        // test:unknown draws nothing at all. The undefeated wither draws a background, its name,
        // its state and its entity.
        assertEquals(List.of("entity minecraft:zombie at (60,150) scale 40",
                "fill (230,20)-(330,170) #FF424242", "text \"minecraft:wither\" at (235,25)", "text \"UNDEFEATED\" at (235,37)",
                "entity minecraft:wither at (280,150) scale 40"), drawn);
    }

    @Test
    void ruleEditsUseTheCanonicalIdAndAreSaved() {
        config("{\"boss_rules\": {\"minecraft:wither\": {\"aliases\": [\"test:withered_king\"]}}}");

        // Every edit is given the alias, yet only the canonical minecraft:wither entry changes in
        // the saved file, which is rewritten after each call.
        BossSpawnConfig.disableBoss("test:withered_king");
        BossSpawnConfig.addDimension("test:withered_king", "minecraft:the_end");
        BossSpawnConfig.addBiome("test:withered_king", "minecraft:plains");
        BossSpawnConfig.addBiome("test:withered_king", "minecraft:desert");
        JsonObject wither = savedRules().getAsJsonObject("minecraft:wither");
        assertEquals("false [\"minecraft:the_end\"] 2", wither.get("enabled") + " " + wither.get("dimensions") + " " + wither.getAsJsonArray("biomes").size());

        BossSpawnConfig.enableBoss("test:withered_king");
        BossSpawnConfig.removeDimension("test:withered_king", "minecraft:the_end");
        BossSpawnConfig.removeBiome("test:withered_king", "minecraft:plains");
        wither = savedRules().getAsJsonObject("minecraft:wither");
        // Removing the only dimension leaves an empty array in the file rather than dropping the
        // key.
        assertEquals("true [] [\"minecraft:desert\"]", wither.get("enabled") + " " + wither.get("dimensions") + " " + wither.get("biomes"));

        BossSpawnConfig.removeBoss("test:withered_king");
        assertFalse(BossSpawnConfig.getAllRules().containsKey("minecraft:wither"));
        assertFalse(savedRules().has("minecraft:wither"));
    }

    @Test
    void registryPrefersExactIdsStoresLoadedModsOnlyAndSkipsCobblemonValidation() {
        CustomBossSpawnHandler pattern = handler("test:any");
        CustomBossSpawnHandler exact = handler("test:king");
        // The pattern test:* and the exact id test:king are both registered. The exact handler
        // wins for test:king, and the pattern serves test:queen.
        CustomSpawnRegistry.register(pattern, "test:*");
        CustomSpawnRegistry.register(exact);
        assertSame(exact, CustomSpawnRegistry.getHandler("test:king").orElseThrow());
        assertSame(pattern, CustomSpawnRegistry.getHandler("test:queen").orElseThrow());
        assertNotNull(CustomSpawnRegistry.createDisplayMob("test:queen", player("minecraft:overworld").level()));

        CustomSpawnRegistry.register(new CustomBossSpawnHandler() {
            public String getModId() { return "notloaded"; }
            public String getTriggerId() { return "notloaded:boss"; }
            public boolean canSpawn(ServerLevel level, BlockPos pos) { return true; }
            public Mob spawnBoss(ServerLevel level, BlockPos pos, String bossId) { return null; }
        });
        // Its mod is not loaded, so the registration is not stored.
        assertFalse(CustomSpawnRegistry.hasCustomHandler("notloaded:boss"));
        // Cobblemon ids skip the entity-registry check, but vanilla ids do not.
        assertTrue(CustomSpawnRegistry.skipEntityValidation("cobblemon:pikachu"));
        assertFalse(CustomSpawnRegistry.skipEntityValidation("minecraft:wither"));

        CustomSpawnRegistry.clear();
        assertFalse(CustomSpawnRegistry.hasCustomHandler("test:king"));
    }

    @Test
    void dailyBossConfigScanFindsNoMethodAndReturnsNothing() {
        // The scan logs that the DailyBoss configs method was not found and returns an empty set.
        String log = output(() -> assertEquals(Set.of(), BossDatapackScanner.scanDailyBossConfigs(SERVER)));
        assertTrue(log.contains("DailyBoss configs method not found"));
    }
}

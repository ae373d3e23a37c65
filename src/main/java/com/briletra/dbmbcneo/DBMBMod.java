/*
 * Mod entry point that loads the spawn config, registers the custom spawn handlers and subscribes
 * to server events. When the server starts, and after each data reload, it collects boss IDs and
 * datapack aliases from several sources and keeps only IDs that parse and that either have a
 * custom handler or exist as entity types. The validated IDs then go, in order, to
 * BossSpawnConfig.syncWithActiveBosses, to BossInjector.injectBosses, and finally to
 * BossSpawnConfig.applyStateOverrides on the DailyBossLoader loot table map. A reload first
 * reloads the config and then repeats the same sync.
 */
package com.briletra.dbmbcneo;

import com.briletra.dbmbcneo.api.CustomSpawnRegistry;
import com.briletra.dbmbcneo.handlers.BrutalBossesSpawnHandler;
import com.pla.pladailyboss.data.BossLootData;
import com.pla.pladailyboss.data.DailyBossLoader;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModLoadingContext;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

@Mod("dbmbcneo")
public class DBMBMod {

    public DBMBMod() {
        System.out.println("[DBMB] Daily Boss Multi-Boss Config Neo - Initializing...");

        // Loaded here so the config already exists at the first scan on server start; the reload
        // listener calls load again before rescanning.
        BossSpawnConfig.load();
        // register skips a handler whose mod is not loaded, so a missing mod leaves no handler to
        // look up later.
        registerCustomHandlers();

        // Common setup is a mod-bus event, while the server and reload events are game-bus events,
        // which register(this) picks up from the @SubscribeEvent instance methods.
        var modEventBus = ModLoadingContext.get().getActiveContainer().getEventBus();

        modEventBus.addListener(this::onCommonSetup);
        NeoForge.EVENT_BUS.register(this);

        System.out.println("[DBMB] Initialization complete");
    }

    private void registerCustomHandlers() {
        CustomSpawnRegistry.register(new BrutalBossesSpawnHandler());
    }

    private void onCommonSetup(FMLCommonSetupEvent event) {
        System.out.println("[DBMB] Common setup phase");
    }

    @SubscribeEvent
    public void onServerStarted(ServerStartedEvent event) {
        System.out.println("[DBMB] Server started - scanning for bosses...");
        synchronizeWithDetectedBosses(event.getServer());
    }

    @SubscribeEvent
    public void onReloadListeners(AddReloadListenerEvent event) {
        // prepare returns null and all work happens in apply, which runs after prepare completes.
        event.addListener(new SimplePreparableReloadListener<Void>() {
            @Override
            protected Void prepare(ResourceManager resourceManager, ProfilerFiller profiler) {
                return null;
            }

            @Override
            protected void apply(Void object, ResourceManager resourceManager, ProfilerFiller profiler) {
                System.out.println("[DBMB] Reload detected - rescanning bosses...");

                BossSpawnConfig.load();

                // No server is available when this returns null, and then the config is reloaded
                // but the boss sync is skipped.
                MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
                if (server != null) {
                    synchronizeWithDetectedBosses(server);
                } else {
                    System.err.println("[DBMB] Server not available during reload");
                }
            }
        });
    }

    private void synchronizeWithDetectedBosses(MinecraftServer server) {
        Map<String, String> datapackAliases = new HashMap<>();
        // datapackAliases starts empty and is filled by the scan as a side effect, so it has to be
        // created before the call.
        Set<String> detectedBosses = scanForBosses(server, datapackAliases);
        Set<String> validatedBosses = validateBosses(detectedBosses);

        System.out.println("[DBMB] ╔════════════════════════════════════════╗");
        System.out.println("[DBMB] ║  BOSS SCAN RESULTS                     ║");
        System.out.println("[DBMB] ╠════════════════════════════════════════╣");
        // The padding keeps the right border aligned: "12 bosses" has 9 characters and is padded
        // with 19 spaces to fill 28 columns.
        System.out.println("[DBMB] ║  Detected: " + String.format("%-28s", detectedBosses.size() + " bosses") + "║");
        System.out.println("[DBMB] ║  Validated: " + String.format("%-27s", validatedBosses.size() + " bosses") + "║");
        System.out.println("[DBMB] ╚════════════════════════════════════════╝");

        if (!validatedBosses.isEmpty()) {
            System.out.println("[DBMB] Registered bosses:");
            validatedBosses.forEach(boss -> System.out.println("[DBMB]   ✓ " + boss));
        }

        // Aliases declared in datapack boss files are merged into the rules along with the
        // validated IDs.
        BossSpawnConfig.syncWithActiveBosses(validatedBosses, datapackAliases);

        // Injection runs after the config has been synced with the same validated set, and the
        // state overrides come last on the same map that the first scan source reads.
        BossInjector.injectBosses(validatedBosses);

        BossSpawnConfig.applyStateOverrides(DailyBossLoader.BOSS_LOOT_TABLES);

        System.out.println("[DBMB] Boss synchronization complete");
    }

    /**
     * Merges IDs from four sources into one set, so duplicates collapse. Each source fails on its
     * own without stopping the others. Aliases declared in datapack boss files go into
     * datapackAliases.
     */
    private Set<String> scanForBosses(MinecraftServer server, Map<String, String> datapackAliases) {
        Set<String> allBosses = new HashSet<>();

        try {
            // Keys are sanitized before they are added, and any key that sanitizes to null is
            // dropped.
            Map<String, BossLootData> bossMap = DailyBossLoader.BOSS_LOOT_TABLES;
            if (bossMap != null) {
                bossMap.keySet().stream()
                        .map(BossDatapackScanner::sanitizeBossId)
                        .filter(Objects::nonNull)
                        .forEach(allBosses::add);
                // The set starts empty, so its size here is exactly the count from this source.
                System.out.println("[DBMB] Method 1 (DailyBoss map): Found " + allBosses.size() + " bosses");
            }
        } catch (Exception e) {
            System.err.println("[DBMB] Method 1 failed: " + e.getMessage());
        }

        try {
            BossDatapackScanner.DatapackScanResult datapackResult = BossDatapackScanner.scanDatapacks(server);
            // Only IDs not already found are reported: if the datapacks give 5 IDs and 3 of them
            // were in the map, the log shows 2.
            int before = allBosses.size();
            allBosses.addAll(datapackResult.bossIds);
            datapackAliases.putAll(datapackResult.aliases);
            System.out.println("[DBMB] Method 2 (Datapacks): Found " + (allBosses.size() - before) + " additional bosses");
        } catch (Exception e) {
            System.err.println("[DBMB] Method 2 failed: " + e.getMessage());
        }

        // The trigger ID is added only when a handler matches it, directly or through a pattern,
        // and that handler's mod is loaded.
        CustomSpawnRegistry.getHandler("brutalbosses:randomboss").ifPresent(h -> {
            if (h.isModLoaded()) {
                allBosses.add(h.getTriggerId());
            }
        });

        try {
            // Reflection avoids a compile-time dependency on the optional addon, and the static
            // method is invoked with a null receiver.
            Class<?> discoveryClass = Class.forName("com.briletra.dbxcobblemon.CobblemonBossDiscovery");
            Method scanMethod = discoveryClass.getMethod("scanForBosses", MinecraftServer.class);
            @SuppressWarnings("unchecked")
            Set<String> cobblemonBosses = (Set<String>) scanMethod.invoke(null, server);
            if (cobblemonBosses != null && !cobblemonBosses.isEmpty()) {
                allBosses.addAll(cobblemonBosses);
                System.out.println("[DBMB] Method 4 (DBxCobblemon): Found " + cobblemonBosses.size() + " bosses");
            }
        } catch (ClassNotFoundException ignored) {
            // Optional integration: the Cobblemon addon is not installed
        } catch (Exception e) {
            System.err.println("[DBMB] Method 4 failed: " + e.getMessage());
        }

        return allBosses;
    }

    /**
     * Each ID is first resolved to its canonical form, so the result holds canonical IDs and two
     * aliases that resolve to the same entity collapse into one. An ID is accepted if a custom
     * handler or its namespace prefix lets it skip entity validation, or if it is a registered
     * entity type. Anything else is logged and dropped.
     */
    private Set<String> validateBosses(Set<String> detectedBosses) {
        Set<String> validBosses = new HashSet<>();
        for (String bossId : detectedBosses) {
            String canonicalId = BossSpawnConfig.resolveBossId(bossId);
            // tryParse returns null for a malformed location, for example one with uppercase
            // letters such as "Foo:Bar".
            ResourceLocation location = ResourceLocation.tryParse(canonicalId);

            if (location == null) {
                System.out.println("[DBMB] Rejected invalid ID: " + bossId);
                continue;
            }

            // An ID such as "brutalbosses:randomboss" is not an entity type, but it passes here
            // when a handler is registered for it.
            if (CustomSpawnRegistry.skipEntityValidation(canonicalId)) {
                validBosses.add(canonicalId);
                System.out.println("[DBMB] Validated (custom handler): " + canonicalId);
                continue;
            }

            if (BuiltInRegistries.ENTITY_TYPE.containsKey(location)) {
                validBosses.add(canonicalId);
                System.out.println("[DBMB] Validated (entity registry): " + canonicalId);
                continue;
            }

            System.out.println("[DBMB] Rejected (no entity): " + canonicalId);
        }

        return validBosses;
    }
}

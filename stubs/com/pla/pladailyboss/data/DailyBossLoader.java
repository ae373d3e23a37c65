// Stand-in for DailyBoss's DailyBossLoader: loads the boss files data/<any>/dailyboss/<namespace>/<path>.json
// into BOSS_LOOT_TABLES (boss <namespace>:<path>) and answers what a player has unlocked.
package com.pla.pladailyboss.data;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pla.pladailyboss.enums.BossEntryState;
import com.pla.pladailyboss.enums.BossLootDataState;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.neoforged.fml.ModList;

public class DailyBossLoader extends SimpleJsonResourceReloadListener {
    public static final Map<String, BossLootData> BOSS_LOOT_TABLES = new HashMap<>();

    public DailyBossLoader() {
        super(new Gson(), "dailyboss");
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager resourceManager, ProfilerFiller profiler) {
        BOSS_LOOT_TABLES.clear();
        files.forEach((file, json) -> {
            String[] entity = file.getPath().split("/", 2);
            if (entity.length < 2 || !json.isJsonObject()) {
                return;
            }
            JsonObject boss = json.getAsJsonObject();
            BOSS_LOOT_TABLES.put(entity[0] + ":" + entity[1], new BossLootData(
                    strings(boss, "loot_table"),
                    boss.has("nbt") ? boss.getAsJsonObject("nbt") : new JsonObject(),
                    ModList.get().isLoaded(entity[0]) ? BossLootDataState.AVAILABLE : BossLootDataState.UN_AVAILABLE,
                    strings(boss, "phases"),
                    boss.has("is_water") && boss.get("is_water").getAsBoolean()));
        });
    }

    private static List<String> strings(JsonObject boss, String key) {
        List<String> values = new ArrayList<>();
        JsonElement value = boss.get(key);
        if (value != null && value.isJsonArray()) {
            value.getAsJsonArray().forEach(item -> values.add(item.getAsString()));
        } else if (value != null) {
            values.add(value.getAsString());
        }
        return values;
    }

    private static boolean isUnlocked(ServerPlayer player, MinecraftServer server, String bossId) {
        return bossId.equals("brutalbosses:randomboss") || StatsReader.getMobKillCountFromStatsFile(server, player, bossId) > 0;
    }

    /** Every boss with its state for the player, DEFEATED first, then UNDEFEATED, then NOT_INSTALLED. */
    public static List<BossEntry> getBossEntriesForPlayer(ServerPlayer player, MinecraftServer server) {
        List<BossEntry> entries = new ArrayList<>();
        BOSS_LOOT_TABLES.forEach((bossId, data) -> entries.add(new BossEntry(bossId,
                data.state == BossLootDataState.UN_AVAILABLE ? BossEntryState.NOT_INSTALLED
                        : isUnlocked(player, server, bossId) ? BossEntryState.DEFEATED : BossEntryState.UNDEFEATED)));
        entries.sort(Comparator.comparing((BossEntry entry) -> entry.state).thenComparing(entry -> entry.name));
        return entries;
    }

    /** The installed bosses the player has unlocked, which a key entity may summon. */
    public static List<String> getListBasedOnKilledMob(ServerPlayer player, MinecraftServer server) {
        List<String> unlocked = new ArrayList<>();
        BOSS_LOOT_TABLES.forEach((bossId, data) -> {
            if (data.state == BossLootDataState.AVAILABLE && isUnlocked(player, server, bossId)) {
                unlocked.add(bossId);
            }
        });
        return unlocked;
    }
}

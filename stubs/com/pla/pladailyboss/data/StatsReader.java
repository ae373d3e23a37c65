// Stand-in for DailyBoss's StatsReader: a player's kills of one mob from the world's stats file.
package com.pla.pladailyboss.data;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;

public class StatsReader {
    /** -1 when the stats file is missing or unreadable, 0 when it has no kills of the mob. */
    public static int getMobKillCountFromStatsFile(MinecraftServer server, ServerPlayer player, String mobId) {
        Path file = server.getWorldPath(LevelResource.PLAYER_STATS_DIR).resolve(player.getUUID() + ".json");
        try (Reader reader = Files.newBufferedReader(file)) {
            JsonObject stats = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("stats");
            JsonObject killed = stats.getAsJsonObject("minecraft:killed");
            return killed != null && killed.has(mobId) ? killed.get(mobId).getAsInt() : 0;
        } catch (Exception e) {
            return -1;
        }
    }
}

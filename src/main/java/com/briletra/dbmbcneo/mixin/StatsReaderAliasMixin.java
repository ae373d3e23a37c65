package com.briletra.dbmbcneo.mixin;

import com.briletra.dbmbcneo.BossSpawnConfig;
import com.pla.pladailyboss.data.StatsReader;

import java.util.Set;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Counts kills across all alias ids of a mob instead of just the exact id.
 */
@Mixin(value = StatsReader.class, remap = false)
public class StatsReaderAliasMixin {

    /**
     * Versión "alias-aware" de getMobKillCountFromStatsFile
     */
    @Inject(method = "getMobKillCountFromStatsFile", at = @At("HEAD"), cancellable = true)
    private static void dbmb$aliasAwareKills(MinecraftServer server, ServerPlayer player, String mobRL, CallbackInfoReturnable<Integer> cir) {
        // Todos los IDs conocidos (aliases incluidos) para este mob
        Set<String> acceptedIds = BossSpawnConfig.getAllKnownBossIds(mobRL);
        
        // Si no tiene mapeo o solo ese, dejamos que DailyBoss haga lo suyo (fallback normal).
        // Solo interceptamos si HAY aliases.
        if (acceptedIds == null || (acceptedIds.size() == 1 && acceptedIds.contains(mobRL))) {
            // With no aliases the original stats reader runs unchanged.
            return;
        }

        // Si hay aliases, leemos nosotros:
        try {
            // Stats are read from the world's per-player file, named by UUID.
            java.nio.file.Path statsFile = server.getWorldPath(net.minecraft.world.level.storage.LevelResource.PLAYER_STATS_DIR).resolve(player.getUUID() + ".json");
            
            if (!java.nio.file.Files.exists(statsFile)) {
                // -1 signals missing data, distinct from 0 kills.
                cir.setReturnValue(-1); // No hay archivo de stats
                return;
            }

            try (java.io.FileReader reader = new java.io.FileReader(statsFile.toFile())) {
                com.google.gson.JsonObject root = com.google.gson.JsonParser.parseReader(reader).getAsJsonObject();
                com.google.gson.JsonObject stats = root.getAsJsonObject("stats");
                if (stats == null) {
                    cir.setReturnValue(-1);
                    return;
                }
                com.google.gson.JsonObject killed = stats.getAsJsonObject("minecraft:killed");
                if (killed == null) {
                    // A stats file without a killed section means the player has killed nothing.
                    cir.setReturnValue(0);
                    return;
                }

                int totalKills = 0;
                // Kills are summed across ids, e.g. 3 under one alias and 2 under another give 5.
                for (String id : acceptedIds) {
                    com.google.gson.JsonElement el = killed.get(id);
                    if (el != null && el.isJsonPrimitive()) {
                        try {
                            // Non-numeric values are skipped without aborting the sum.
                            totalKills += el.getAsInt();
                        } catch (Exception ignored) {}
                    }
                }
                
                // Suma de muertes de todos los aliases; 0 si el jugador no lo mato.
                cir.setReturnValue(totalKills);
            }
        } catch (Exception e) {
            // Any read or parse error yields -1, same as a missing file.
            System.out.println("[DBMB] Error leyendo stats con aliases para " + mobRL + ": " + e.getMessage());
            cir.setReturnValue(-1);
        }
    }
}

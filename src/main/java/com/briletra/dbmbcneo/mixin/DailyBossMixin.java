/*
 * Post-processes the boss entries the loader computes for a player. An entry is dropped and logged
 * when its resolved id may not spawn in the player's current dimension and biome. The remaining
 * entries are then collapsed so each canonical id appears once, keeping the first entry seen and
 * the original order.
 */
package com.briletra.dbmbcneo.mixin;

import com.briletra.dbmbcneo.BossSpawnConfig;
import com.pla.pladailyboss.data.BossEntry;
import com.pla.pladailyboss.data.DailyBossLoader;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@SuppressWarnings("unchecked")
@Mixin(value = DailyBossLoader.class, remap = false)
public class DailyBossMixin {

    /**
     * ✅ Filtra la lista de jefes mostrada al jugador según las reglas y estados.
     * Se ejecuta al final (@RETURN) sobre la lista ya calculada.
     */
    @Inject(method = "getBossEntriesForPlayer", at = @At("RETURN"), cancellable = true, remap = false)
    private static void dbmb$filterEntries(ServerPlayer player, MinecraftServer server, CallbackInfoReturnable<List<BossEntry>> cir) {
        List<BossEntry> original = cir.getReturnValue();
        // A null or empty result is left exactly as the loader returned it.
        if (original == null || original.isEmpty())
            return;

        String dim = player.level().dimension().location().toString();
        // A biome with no registry key is checked as "unknown".
        String biome = player.level().getBiome(player.blockPosition()).unwrapKey().map(k -> k.location().toString()).orElse("unknown");

        // 1. Filtrado dinámico según bioma/dimensión y REGLAS DE CONFIG
        List<BossEntry> filtered = original.stream()
            .filter(boss -> {
                String bossId = BossSpawnConfig.resolveBossId(boss.name);
                boolean ok = BossSpawnConfig.canBossSpawn(bossId, dim, biome);
                if (!ok) {
                    System.out.println("[DBMB] FILTER: bloqueado en lista -> " + bossId + " @ " + dim + " / " + biome);
                }
                return ok;
            })
            .collect(Collectors.toList());

        // 2. Deduplicado por nombre canónico
        LinkedHashMap<String, BossEntry> unique = new LinkedHashMap<>();
        for (BossEntry b : filtered) {
            String canon = BossSpawnConfig.resolveBossId(b.name);
            // putIfAbsent keeps the first entry for each canonical id. For example, an entry named
            // x followed by an alias of x both resolve to x, so only the first, with its own name
            // and state, is kept.
            unique.putIfAbsent(canon, b);
        }

        System.out.println("[DBMB] Lista filtrada: " + original.size() + " -> " + filtered.size() + " (" + unique.size() + " tras normalizar)");
        // A new list replaces the return value, so the loader's list object is not modified here.
        cir.setReturnValue(new ArrayList<>(unique.values()));
    }
}

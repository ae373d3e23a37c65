/*
 * Rewrites the list of boss ids returned by the loader's kill-based lookup. Ids from the original
 * result are merged with each configured rule marked for forced unlock, or with every configured
 * rule when the global force flag is set. Each candidate is then resolved to its canonical id,
 * duplicates are removed, and only ids allowed in the player's current dimension and biome are
 * kept.
 */
package com.briletra.dbmbcneo.mixin;

import com.briletra.dbmbcneo.BossSpawnConfig;
import com.pla.pladailyboss.data.DailyBossLoader;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@SuppressWarnings("unchecked")
@Mixin(value = DailyBossLoader.class, remap = false)
public class DailyBossListMixin {

    /**
     * ✅ Filtra la lista de bosses válida según bioma/dimensión y añade jefes
     * forzados.
     */
    @Inject(method = "getListBasedOnKilledMob", at = @At("RETURN"), cancellable = true, remap = false)
    private static void dbmb$filterList(ServerPlayer player, MinecraftServer server,
            CallbackInfoReturnable<List<String>> cir) {
        List<String> original = cir.getReturnValue();
        if (original == null)
            original = new ArrayList<>();

        // 1) Añadir SIEMPRE los forced unlocks
        Set<String> candidates = new HashSet<>(original);
        BossSpawnConfig.ConfigData config = BossSpawnConfig.getConfigData();
        boolean forceAll = config.globalSettings.forceUnlockAll;

        for (Map.Entry<String, BossSpawnConfig.SpawnRule> entry : config.bossRules.entrySet()) {
            if (forceAll || entry.getValue().forceUnlock) {
                candidates.add(entry.getKey());
            }
        }

        // 2) Filtrado dinámico según reglas
        String dim = player.level().dimension().location().toString();
        // A biome without a registry key is passed to the spawn check as "unknown".
        String biome = player.level().getBiome(player.blockPosition())
                .unwrapKey()
                .map(k -> k.location().toString())
                .orElse("unknown");

        // Two aliases of the same boss resolve to one id, so they survive as a single entry after
        // distinct.
        List<String> filtered = candidates.stream()
                .map(BossSpawnConfig::resolveBossId)
                .distinct()
                .filter(mobId -> BossSpawnConfig.canBossSpawn(mobId, dim, biome))
                .collect(Collectors.toList());

        cir.setReturnValue(filtered);
    }
}

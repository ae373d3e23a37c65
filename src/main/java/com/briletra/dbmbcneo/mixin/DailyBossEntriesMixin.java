package com.briletra.dbmbcneo.mixin;

import com.briletra.dbmbcneo.BossSpawnConfig;
import com.pla.pladailyboss.data.BossEntry;
import com.pla.pladailyboss.data.DailyBossLoader;
import com.pla.pladailyboss.enums.BossEntryState;

import java.util.List;
import java.util.ListIterator;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Shares a target method with DailyBossMixin; both inject at RETURN, so their relative order
 * decides whether entries are unlocked before or after filtering.
 */
@Mixin(value = DailyBossLoader.class, remap = false)
public class DailyBossEntriesMixin {

    /**
     * ✅ Intercepta los estados de los bosses y los marca como "desbloqueados" si
     * aplica.
     */
    @Inject(method = "getBossEntriesForPlayer", at = @At("RETURN"), cancellable = true, remap = false)
    private static void dbmb$modifyEntries(ServerPlayer player, MinecraftServer server,
            CallbackInfoReturnable<List<BossEntry>> cir) {
        // The returned list is edited in place through the iterator, so it must be mutable.
        List<BossEntry> entries = cir.getReturnValue();
        if (entries == null || entries.isEmpty())
            return;

        BossSpawnConfig.ConfigData config = BossSpawnConfig.getConfigData();
        boolean forceAll = config.globalSettings.forceUnlockAll;
        ListIterator<BossEntry> it = entries.listIterator();

        while (it.hasNext()) {
            BossEntry entry = it.next();
            // Already-defeated entries keep their state and object.
            if (entry.state == BossEntryState.DEFEATED)
                continue; // ya desbloqueado

            // Resolvemos ID canónico (vía aliases) para buscar reglas correctamente
            String resolvedId = BossSpawnConfig.resolveBossId(entry.name);
            // Rules are keyed by canonical id, so an alias name only matches after resolution.
            BossSpawnConfig.SpawnRule rule = config.bossRules.get(resolvedId);

            // The global switch unlocks every entry regardless of per-boss rules.
            if (forceAll || (rule != null && rule.forceUnlock)) {
                System.out
                        .println("[DBMB] UI: Forcing unlock state for " + entry.name + " (" + entry.state + " -> DEFEATED)");
                // 🔓 Marcar como "desbloqueado" cambiando el estado
                it.set(new BossEntry(entry.name, BossEntryState.DEFEATED));
            }
        }
    }
}

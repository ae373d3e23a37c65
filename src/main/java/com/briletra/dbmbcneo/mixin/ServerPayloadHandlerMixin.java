/*
 * Edits the boss list the server sends in reply to a data request, just before the list is wrapped
 * in the outgoing message. An entry not yet defeated is swapped for a defeated copy with the same
 * name when the global force flag is set or its canonical id has a rule with forced unlock. This
 * marks those entries as unlocked.
 */
package com.briletra.dbmbcneo.mixin;

import com.briletra.dbmbcneo.BossSpawnConfig;
import com.pla.pladailyboss.data.BossEntry;
import com.pla.pladailyboss.enums.BossEntryState;
import com.pla.pladailyboss.network.ServerPayloadHandler;

import java.util.List;
import java.util.ListIterator;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

@Mixin(value = ServerPayloadHandler.class, remap = false)
public class ServerPayloadHandlerMixin {

    @ModifyArg(method = "handleAskForDataMessage", at = @At(value = "INVOKE", target = "Lcom/pla/pladailyboss/network/BossListMessage;<init>(Ljava/util/List;)V"), index = 0, remap = false)
    private static List<BossEntry> dbmb$modifyBossList(List<BossEntry> originalList) {
        System.out.println("[DBMB] ServerPayloadHandlerMixin: Intercepting boss list. Size: " + (originalList != null ? originalList.size() : "null"));
        if (originalList == null || originalList.isEmpty())
            return originalList;

        BossSpawnConfig.ConfigData config = BossSpawnConfig.getConfigData();
        boolean force = config.globalSettings.forceUnlockAll;
        // Replacement goes through ListIterator.set, so the list is edited in place and must
        // support set. The same list object is then passed on to the constructor.
        ListIterator<BossEntry> it = originalList.listIterator();

        while (it.hasNext()) {
            BossEntry entry = it.next();
            if (entry.state == BossEntryState.DEFEATED) continue;

            String canon = BossSpawnConfig.resolveBossId(entry.name);
            BossSpawnConfig.SpawnRule rule = config.bossRules.get(canon);

            if (force || (rule != null && rule.forceUnlock)) {
                System.out.println("[DBMB] Force unlocking (Server): " + entry.name);
                it.set(new BossEntry(entry.name, BossEntryState.DEFEATED));
            }
        }
        return originalList;
    }
}

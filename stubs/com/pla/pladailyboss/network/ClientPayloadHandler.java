// Stand-in for DailyBoss's ClientPayloadHandler: hands the boss list to the boss screen on the
// client thread.
package com.pla.pladailyboss.network;

import com.pla.pladailyboss.client.screen.BossScreen;

import net.neoforged.neoforge.network.handling.IPayloadContext;

public class ClientPayloadHandler {
    public static void handleBossListMessage(BossListMessage message, IPayloadContext context) {
        context.enqueueWork(() -> BossScreen.getInstance().setEntityIdStrings(message.bossEntryList()));
    }
}

// Stand-in for DailyBoss's ServerPayloadHandler: answers a player's request with its boss list.
package com.pla.pladailyboss.network;

import com.pla.pladailyboss.data.DailyBossLoader;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class ServerPayloadHandler {
    public static void handleAskForDataMessage(AskForDataMessage message, IPayloadContext context) {
        ServerPlayer player = (ServerPlayer) context.player();
        context.reply(new BossListMessage(DailyBossLoader.getBossEntriesForPlayer(player, player.getServer())));
    }
}

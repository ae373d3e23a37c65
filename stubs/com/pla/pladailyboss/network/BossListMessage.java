// Stand-in for DailyBoss's BossListMessage: the server's answer, the player's boss list.
package com.pla.pladailyboss.network;

import com.pla.pladailyboss.data.BossEntry;

import java.util.List;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record BossListMessage(List<BossEntry> bossEntryList) implements CustomPacketPayload {
}

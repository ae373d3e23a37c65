// Stand-in for DailyBoss's AskForDataMessage: the client asks for its boss list.
package com.pla.pladailyboss.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record AskForDataMessage(String message) implements CustomPacketPayload {
}

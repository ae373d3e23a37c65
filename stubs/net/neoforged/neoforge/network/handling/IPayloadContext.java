// Stand-in for NeoForge's IPayloadContext: what a payload handler gets with a message.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    Player player();

    void reply(CustomPacketPayload payload);

    CompletableFuture<Void> enqueueWork(Runnable task);
}

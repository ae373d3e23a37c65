/*
 * Takes over the client's handling of the boss-list packet: the original handler is always
 * cancelled, and the received list is handed to the boss screen if an instance currently exists.
 */
package com.briletra.dbmbcneo.mixin;

import com.pla.pladailyboss.client.screen.BossScreen;
import com.pla.pladailyboss.network.BossListMessage;
import com.pla.pladailyboss.network.ClientPayloadHandler;

import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = ClientPayloadHandler.class, remap = false)
public class ClientPayloadHandlerMixin {

    @Inject(method = "handleBossListMessage", at = @At("HEAD"), cancellable = true, remap = false)
    private static void safeHandle(BossListMessage data, IPayloadContext context, CallbackInfo ci) {
        ci.cancel(); // Cancel original handler

        // We MUST still enqueue to client thread
        context.enqueueWork(() -> {
            BossScreen screen = BossScreen.getInstance();
            if (screen != null) {
                screen.setEntityIdStrings(data.bossEntryList());
            }
        });
    }
}

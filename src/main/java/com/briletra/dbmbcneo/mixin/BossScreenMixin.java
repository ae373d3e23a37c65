/*
 * Replaces or suppresses the boss screen's per-entry card drawing before the screen's own code
 * runs. An entry with a registered custom handler gets a display mob built on the client level,
 * which is drawn directly, and the original card is then cancelled. An entry whose resolved id
 * cannot be parsed, or is neither a registered entity type nor custom-handled, is cancelled
 * outright, so nothing is drawn for it. Every other entry falls through to the screen's own
 * drawing.
 */
package com.briletra.dbmbcneo.mixin;

import com.briletra.dbmbcneo.BossSpawnConfig;
import com.briletra.dbmbcneo.api.CustomSpawnRegistry;
import com.pla.pladailyboss.client.screen.BossScreen;
import com.pla.pladailyboss.data.BossEntry;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Mob;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = BossScreen.class, remap = false)
public abstract class BossScreenMixin {

    @Inject(method = "drawEntityCard(Lnet/minecraft/client/gui/GuiGraphics;IILcom/pla/pladailyboss/data/BossEntry;)V", at = @At("HEAD"), cancellable = true)
    private void dbmb$customRender(GuiGraphics guiGraphics, int x, int y, BossEntry boss, CallbackInfo ci) {
        // A missing entry or name gives no id to resolve, so the card is skipped rather than
        // drawn.
        if (boss == null || boss.name == null) {
            ci.cancel();
            return;
        }

        // Aliases map to one canonical id, so the handler lookup and the registry check below both
        // see the same key.
        String canonicalId = BossSpawnConfig.resolveBossId(boss.name);

        // 1. Check if this is a custom boss with a handler
        if (CustomSpawnRegistry.hasCustomHandler(canonicalId)) {
            try {
                Minecraft mc = Minecraft.getInstance();
                if (mc.level != null) {
                    Mob displayMob = CustomSpawnRegistry.createDisplayMob(canonicalId, mc.level);
                    if (displayMob != null) {
                        // The offsets are relative to the card: for a card at (10, 20), the mob is
                        // drawn centred at (60, 150) with scale 40.
                        int centerX = x + 50;
                        int centerY = y + 130;

                        // Render the custom display Mob instance directly, rotated upright
                        InventoryScreen.renderEntityInInventory(
                                guiGraphics,
                                centerX, centerY,
                                40.0f,
                                new Vector3f(),
                                new Quaternionf().rotateZ((float) Math.PI),
                                null,
                                displayMob);

                        // The card is cancelled only after a successful draw. With no client level
                        // or a null display mob, control falls to the check below, which lets the
                        // original card draw because a handler exists.
                        ci.cancel();
                        return;
                    }
                }
            } catch (Exception e) {
                // Failures are logged and swallowed, so a failing handler falls back to the checks
                // below instead of breaking the screen.
                System.err.println("[DBMB] Error rendering custom boss: " + e.getMessage());
            }
        }

        // 2. Block rendering if entity is unknown
        ResourceLocation rl = ResourceLocation.tryParse(canonicalId);
        if (rl == null || (!BuiltInRegistries.ENTITY_TYPE.containsKey(rl) && !CustomSpawnRegistry.hasCustomHandler(canonicalId))) {
            ci.cancel();
        }
    }
}

/*
 * After the loader's JSON reload step finishes, the configured loot overrides are applied to the
 * loader's shared boss loot table map.
 */
package com.briletra.dbmbcneo.mixin;

import com.briletra.dbmbcneo.BossSpawnConfig;
import com.google.gson.JsonElement;
import com.pla.pladailyboss.data.DailyBossLoader;

import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.profiling.ProfilerFiller;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = DailyBossLoader.class, remap = false)
public class DailyBossLootMixin {

    /**
     * Injecting at RETURN means the loader's own tables are already built, so the overrides act on
     * the freshly loaded data and are applied again on every reload.
     */
    @Inject(method = "apply", at = @At("RETURN"), remap = false)
    private void dbmb$applyLootOverrides(Map<ResourceLocation, JsonElement> object, ResourceManager resourceManager,
            ProfilerFiller profiler, CallbackInfo ci) {
        BossSpawnConfig.applyLootOverrides(DailyBossLoader.BOSS_LOOT_TABLES);
    }
}

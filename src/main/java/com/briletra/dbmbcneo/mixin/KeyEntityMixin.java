/*
 * Lets the key entity spawn bosses that have a registered custom spawn handler instead of going
 * through its normal mob creation. When such a handler exists and the entity is on the server, the
 * handler builds the mob at the entity's position. A non-null result is made persistent and
 * returned in place of the original method's result.
 */
package com.briletra.dbmbcneo.mixin;

import com.briletra.dbmbcneo.api.CustomSpawnRegistry;
import com.pla.pladailyboss.entity.KeyEntity;
import com.pla.pladailyboss.enums.KeyEntityState;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = KeyEntity.class, remap = false)
public abstract class KeyEntityMixin {

    @Shadow
    public abstract KeyEntityState getState();

    @Shadow
    public abstract void setState(KeyEntityState state);
    @Shadow
    public abstract void setSummonedMobRL(String rl);
    @Shadow
    public abstract void setPhaseChain(List<String> chain);
    @Shadow
    public abstract void setPhaseIndex(int index);
    @Shadow
    public abstract void setMultiPhaseBoss(boolean multi);
    @Shadow
    public abstract String getSummonedMobRL();

    /**
     * Intercepts customizeSpawnMob to spawn mobs that have a registered custom
     * spawn handler.
     */
    @Inject(method = "customizeSpawnMob", at = @At("HEAD"), cancellable = true)
    private void dbmb$handleCustomSpawn(String mobRL, Player player, CallbackInfoReturnable<Mob> cir) {
        if (mobRL != null && CustomSpawnRegistry.hasCustomHandler(mobRL)) {
            // The double cast is needed because the mixin class is not declared as a subtype of
            // KeyEntity; at runtime, this object is the key entity itself.
            KeyEntity self = (KeyEntity) (Object) this;
            // On the client side nothing is intercepted, and the original method runs.
            if (self.level() instanceof ServerLevel level) {
                System.out.println("[DBMB] Intercepted customizeSpawnMob for custom handler: " + mobRL);
                Mob boss = CustomSpawnRegistry.tryCustomSpawn(mobRL, level, self.getOnPos());
                if (boss != null) {
                    // Set persistence for bossfights
                    boss.setPersistenceRequired();
                    // Setting a return value on a cancellable callback ends the method here, so
                    // the original spawning logic is skipped.
                    cir.setReturnValue(boss);
                    System.out.println("[DBMB] Custom boss spawned successfully via customizeSpawnMob: " + mobRL);
                } else {
                    // With a null mob no return value is set, so the original method then runs as
                    // usual.
                    System.err.println("[DBMB] Custom spawn failed for: " + mobRL + " (Handler returned null)");
                }
            }
        }
    }
}

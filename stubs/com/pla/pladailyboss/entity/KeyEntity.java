// Stand-in for DailyBoss's KeyEntity: the key that summons a boss where it stands.
package com.pla.pladailyboss.entity;

import com.pla.pladailyboss.enums.KeyEntityState;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class KeyEntity extends Mob {
    private KeyEntityState state = KeyEntityState.NORMAL;
    private String summonedMobRL = "";
    private List<String> phaseChain = new ArrayList<>();
    private int phaseIndex;
    private boolean multiPhaseBoss;

    public KeyEntity(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    /** Spawns the boss: the mob customizeSpawnMob gives, or else a new mob of the boss's entity type. */
    public boolean spawnBoss(Player player, String mobRL) {
        Mob boss = customizeSpawnMob(mobRL, player);
        if (boss == null) {
            ResourceLocation id = ResourceLocation.tryParse(mobRL);
            EntityType<?> type = id == null ? null : BuiltInRegistries.ENTITY_TYPE.get(id);
            if (type == null || !(type.create(level()) instanceof Mob created)) {
                return false;
            }
            boss = created;
            boss.setPos(blockPosition());
            level().addFreshEntity(boss);
        }
        setSummonedMobRL(mobRL);
        setState(KeyEntityState.DISAPPEARED);
        return true;
    }

    private Mob customizeSpawnMob(String mobRL, Player player) {
        return null;
    }

    public KeyEntityState getState() {
        return state;
    }

    public void setState(KeyEntityState state) {
        this.state = state;
    }

    public String getSummonedMobRL() {
        return summonedMobRL;
    }

    public void setSummonedMobRL(String rl) {
        this.summonedMobRL = rl;
    }

    public void setPhaseChain(List<String> chain) {
        this.phaseChain = chain;
    }

    public void setPhaseIndex(int index) {
        this.phaseIndex = index;
    }

    public void setMultiPhaseBoss(boolean multi) {
        this.multiPhaseBoss = multi;
    }
}

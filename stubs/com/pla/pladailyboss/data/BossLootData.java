// Stand-in for DailyBoss's BossLootData: what a boss file of a datapack says about one boss.
package com.pla.pladailyboss.data;

import com.google.gson.JsonObject;
import com.pla.pladailyboss.enums.BossLootDataState;

import java.util.List;

public class BossLootData {
    public final List<String> lootTables;
    public final JsonObject nbt;
    public final BossLootDataState state;
    public final List<String> phases;
    public final boolean isWater;

    public BossLootData(List<String> lootTables, JsonObject nbt, BossLootDataState state, List<String> phases, boolean isWater) {
        this.lootTables = lootTables;
        this.nbt = nbt;
        this.state = state;
        this.phases = phases;
        this.isWater = isWater;
    }
}

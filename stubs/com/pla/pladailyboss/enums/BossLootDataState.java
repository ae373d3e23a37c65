// Stand-in for DailyBoss's BossLootDataState: whether a boss's mod is installed.
package com.pla.pladailyboss.enums;

public enum BossLootDataState {
    AVAILABLE,
    UN_AVAILABLE
}

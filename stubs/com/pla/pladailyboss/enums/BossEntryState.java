// Stand-in for DailyBoss's BossEntryState: a boss's state in a player's list, in list order.
package com.pla.pladailyboss.enums;

public enum BossEntryState {
    DEFEATED,
    UNDEFEATED,
    NOT_INSTALLED
}

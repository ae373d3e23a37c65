// Stand-in for DailyBoss's KeyEntityState.
package com.pla.pladailyboss.enums;

public enum KeyEntityState {
    NORMAL,
    DISAPPEARED,
    DISABLED
}

// Stand-in for Minecraft 1.21.1's BlockPos: a block position in a level.
package net.minecraft.core;

public record BlockPos(int x, int y, int z) {
    public BlockPos below() {
        return new BlockPos(x, y - 1, z);
    }
}

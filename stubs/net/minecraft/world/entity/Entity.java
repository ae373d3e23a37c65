// Stand-in for Minecraft 1.21.1's Entity: a typed thing with an id and a position in a level.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public class Entity {
    private final EntityType<?> type;
    private final Level level;
    private UUID uuid = UUID.randomUUID();
    private BlockPos position = new BlockPos(0, 64, 0);

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    public MinecraftServer getServer() {
        return level instanceof ServerLevel serverLevel ? serverLevel.getServer() : null;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public BlockPos blockPosition() {
        return position;
    }

    /** The block the entity stands on. */
    public BlockPos getOnPos() {
        // Always one block below; Minecraft checks 0.2 under the feet and prefers the block
        // actually supporting the entity.
        return position.below();
    }

    public void setPos(BlockPos position) {
        this.position = position;
    }
}

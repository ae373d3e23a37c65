// Stand-in for Minecraft 1.21.1's InventoryScreen: drawing an entity records it in the GuiGraphics.
package net.minecraft.client.gui.screens.inventory;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class InventoryScreen {
    public static void renderEntityInInventory(GuiGraphics guiGraphics, float x, float y, float scale, Vector3f translate,
            Quaternionf pose, @Nullable Quaternionf cameraOrientation, LivingEntity entity) {
        guiGraphics.drawn.add(String.format("entity %s at (%.0f,%.0f) scale %.0f",
                BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()), x, y, scale));
    }
}

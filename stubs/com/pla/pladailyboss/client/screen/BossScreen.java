// Stand-in for DailyBoss's BossScreen: a card per boss, the boss's mob drawn on it.
package com.pla.pladailyboss.client.screen;

import com.pla.pladailyboss.data.BossEntry;
import com.pla.pladailyboss.enums.BossEntryState;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class BossScreen {
    private static BossScreen instance;
    private List<BossEntry> entries = new ArrayList<>();

    public BossScreen() {
        instance = this;
    }

    public static BossScreen getInstance() {
        return instance;
    }

    public void onClose() {
        instance = null;
    }

    public void setEntityIdStrings(List<BossEntry> entries) {
        this.entries = entries;
    }

    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        for (int i = 0; i < entries.size(); i++) {
            drawEntityCard(guiGraphics, 10 + (i % 4) * 110, 20 + (i / 4) * 160, entries.get(i));
        }
    }

    private void drawEntityCard(GuiGraphics guiGraphics, int x, int y, BossEntry boss) {
        guiGraphics.fill(x, y, x + 100, y + 150, boss.state == BossEntryState.DEFEATED ? 0xFF2E7D32 : 0xFF424242);
        guiGraphics.drawString(boss.name, x + 5, y + 5, 0xFFFFFFFF);
        guiGraphics.drawString(boss.state.name(), x + 5, y + 17, 0xFFAAAAAA);
        ResourceLocation id = ResourceLocation.tryParse(boss.name);
        Entity entity = id != null && BuiltInRegistries.ENTITY_TYPE.containsKey(id)
                ? BuiltInRegistries.ENTITY_TYPE.get(id).create(Minecraft.getInstance().level) : null;
        if (entity instanceof LivingEntity living) {
            InventoryScreen.renderEntityInInventory(guiGraphics, x + 50, y + 130, 40.0f, new Vector3f(),
                    new Quaternionf().rotateZ((float) Math.PI), null, living);
        }
    }
}

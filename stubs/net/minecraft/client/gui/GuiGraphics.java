// Stand-in for Minecraft 1.21.1's GuiGraphics: nothing is rendered; each draw call is recorded
// as a line of text, so a run can print what a screen drew.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

public class GuiGraphics {
    public final List<String> drawn = new ArrayList<>();

    public void fill(int minX, int minY, int maxX, int maxY, int color) {
        drawn.add(String.format("fill (%d,%d)-(%d,%d) #%08X", minX, minY, maxX, maxY, color));
    }

    public void drawString(String text, int x, int y, int color) {
        drawn.add(String.format("text \"%s\" at (%d,%d)", text, x, y));
    }
}

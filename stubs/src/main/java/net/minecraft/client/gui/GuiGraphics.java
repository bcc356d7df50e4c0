// Stand-in for Minecraft's GuiGraphics: records the text a screen draws, in drawing order.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class GuiGraphics {
    private final List<String> lines = new ArrayList<>();

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        lines.add(text.getString());
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        lines.add(text.getString());
        return x;
    }

    public List<String> lines() {
        return lines;
    }
}

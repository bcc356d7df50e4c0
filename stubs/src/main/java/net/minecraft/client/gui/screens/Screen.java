// Stand-in for Minecraft's Screen: a titled screen with buttons, laid out by init.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;
    private final List<Button> buttons = new ArrayList<>();

    protected Screen(Component title) {
        this.title = title;
    }

    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        clearWidgets();
        init();
    }

    protected void init() {
    }

    public void tick() {
    }

    /**
     * Draws nothing here, unlike Minecraft, whose render draws the background and then every added
     * widget.
     */
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
    }

    public void renderBackground(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
    }

    protected <T extends Button> T addRenderableWidget(T widget) {
        buttons.add(widget);
        return widget;
    }

    protected void clearWidgets() {
        buttons.clear();
    }

    public void onClose() {
        minecraft.setScreen(null);
    }

    public Component getTitle() {
        return title;
    }

    public List<Button> buttons() {
        return List.copyOf(buttons);
    }
}

/*
 * Shows the outcome of a finished dungeon run from a RunResultData record: the constructor picks
 * the title from the result type, init adds a close button, and render draws the summary lines
 * centred around the screen middle. Only the result type "victory" gets the victory title, summary
 * and green accent; any other value is shown as a timeout in red.
 */
package com.renrevik.reguelikeworld.client;

import com.renrevik.reguelikeworld.registry.RlwDimensions;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Client-only result summary shown after a dungeon run ends.
 */
public class RoguelikeRunResultScreen extends Screen {
    private final RunResultCache.RunResultData resultData;

    public RoguelikeRunResultScreen(RunResultCache.RunResultData resultData) {
        // The title is fixed at construction, so resultData must be non-null here.
        super(Component.translatable(titleKey(resultData.resultType())));
        this.resultData = resultData;
    }

    @Override
    protected void init() {
        super.init();
        // The close button sits centred 70 pixels below the middle, under the last summary line at
        // +44.
        addRenderableWidget(Button.builder(Component.translatable("screen.roguelikeworld.result.close"), button -> onClose())
                .bounds(width / 2 - 50, height / 2 + 70, 100, 20)
                .build());
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(guiGraphics, mouseX, mouseY, partialTick);
        // Falls back to the raw dimension id when RlwDimensions has no entry for it.
        String dimensionName = RlwDimensions.byId(resultData.dimensionId())
                .map(entry -> Component.translatable(entry.titleKey()).getString())
                .orElse(resultData.dimensionId());
        String stageName = Component.translatable(resultData.stageTitleKey()).getString();
        String bossState = Component.translatable(resultData.bossDefeated()
                ? "screen.roguelikeworld.result.boss_yes"
                : "screen.roguelikeworld.result.boss_no").getString();

        // Text is drawn after the background and before super.render, which draws the close button
        // on top.
        guiGraphics.drawCenteredString(font, title, width / 2, height / 2 - 78, accentColor());
        guiGraphics.drawCenteredString(font, Component.translatable(summaryKey(resultData.resultType())), width / 2, height / 2 - 56, 0xE6D7B0);
        guiGraphics.drawCenteredString(font, Component.translatable("screen.roguelikeworld.result.stage", stageName), width / 2, height / 2 - 20, 0xFFFFFF);
        guiGraphics.drawCenteredString(font, Component.translatable("screen.roguelikeworld.result.dimension", dimensionName), width / 2, height / 2 - 4, 0xFFFFFF);
        guiGraphics.drawCenteredString(font, Component.translatable("screen.roguelikeworld.result.rooms", resultData.clearedRooms()), width / 2, height / 2 + 12, 0xFFFFFF);
        guiGraphics.drawCenteredString(font, Component.translatable("screen.roguelikeworld.result.boss", bossState), width / 2, height / 2 + 28, 0xFFFFFF);
        guiGraphics.drawCenteredString(font, Component.translatable("screen.roguelikeworld.result.elapsed", formatDuration(resultData.elapsedSeconds())), width / 2, height / 2 + 44, 0xFFFFFF);
        super.render(guiGraphics, mouseX, mouseY, partialTick);
    }

    /**
     * Green for victory, red for anything else, matching the choice made in titleKey and
     * summaryKey.
     */
    private int accentColor() {
        return "victory".equals(resultData.resultType()) ? 0x90D890 : 0xE58A8A;
    }

    private static String titleKey(String resultType) {
        return "victory".equals(resultType)
                ? "screen.roguelikeworld.result.victory_title"
                : "screen.roguelikeworld.result.timeout_title";
    }

    private static String summaryKey(String resultType) {
        return "victory".equals(resultType)
                ? "screen.roguelikeworld.result.victory_summary"
                : "screen.roguelikeworld.result.timeout_summary";
    }

    /**
     * Splits seconds into zero-padded minutes and seconds, e.g. 754 becomes 12:34; minutes are not
     * capped at an hour, so 3725 becomes 62:05.
     */
    private static String formatDuration(long totalSeconds) {
        long minutes = totalSeconds / 60L;
        long seconds = totalSeconds % 60L;
        return String.format("%02d:%02d", minutes, seconds);
    }
}

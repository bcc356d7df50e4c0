/*
 * Lets the player pick a dungeon stage from the server's availability snapshot and send the choice
 * to the server. Opening the screen requests a snapshot, tick re-requests it every 20 ticks and
 * rebuilds the stage buttons whenever the cache's revision changes, and the confirm button sends
 * SelectDungeonPayload and closes the screen. Locked stages cannot be clicked, and missing or
 * occupied stages cannot be confirmed.
 */
package com.renrevik.reguelikeworld.client;

import com.renrevik.reguelikeworld.network.RequestDungeonAvailabilityPayload;
import com.renrevik.reguelikeworld.network.SelectDungeonPayload;
import com.renrevik.reguelikeworld.registry.RlwDimensions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * A server-authoritative selector that mirrors the server stage availability snapshot.
 */
public class RoguelikeSelectionScreen extends Screen {
    /**
     * Empty until the first non-empty snapshot arrives, when rebuildStageButtons selects the first
     * stage.
     */
    private String selectedStageId = "";
    private Button confirmButton;
    private int refreshCooldown;
    /**
     * Starts at -1 so it differs from any revision the cache can report, since that counter starts
     * at 0 and only grows.
     */
    private long lastRevision = -1L;
    private final Map<String, Button> stageButtons = new HashMap<>();

    public RoguelikeSelectionScreen() {
        super(Component.translatable("screen.roguelikeworld.selector.title"));
    }

    @Override
    protected void init() {
        super.init();
        requestAvailabilitySnapshot();
        confirmButton = addRenderableWidget(Button.builder(Component.translatable("button.roguelikeworld.confirm"), button -> {
                    PacketDistributor.sendToServer(new SelectDungeonPayload(selectedStageId));
                    onClose();
                })
                .bounds(width / 2 - 60, height / 2 + 42, 120, 20)
                .build());
        // rebuildStageButtons clears every widget, including the confirm button added above, and
        // adds its own confirm button lower down at +68.
        rebuildStageButtons();
        updateConfirmButtonState();
    }

    @Override
    public void tick() {
        super.tick();
        // requestAvailabilitySnapshot resets the cooldown to 20, so this fires on the twentieth
        // tick after each request, about once a second at the normal 20 ticks per second.
        if (--refreshCooldown <= 0) {
            requestAvailabilitySnapshot();
        }
        if (lastRevision != DungeonAvailabilityCache.revision()) {
            rebuildStageButtons();
        }
        // Rechecked every tick because the selected stage can become locked or occupied in a newer
        // snapshot without any click.
        updateConfirmButtonState();
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(guiGraphics, mouseX, mouseY, partialTick);
        // Null while no stage is selected or the selected id is missing from the current snapshot,
        // which shows the loading text and a dash.
        DungeonAvailabilityCache.StageInfo stage = DungeonAvailabilityCache.stage(selectedStageId);
        String stageName = stage == null
                ? Component.translatable("screen.roguelikeworld.selector.loading").getString()
                : Component.translatable(stage.titleKey()).getString();
        String dimensionName = stage == null
                ? "-"
                : RlwDimensions.byId(stage.dimensionId())
                .map(entry -> Component.translatable(entry.titleKey()).getString())
                .orElse(stage.dimensionId());

        guiGraphics.drawCenteredString(font, title, width / 2, height / 2 - 110, 0xF3E2B8);
        guiGraphics.drawString(font, Component.translatable("screen.roguelikeworld.selector.stages"), width / 2 - 170, height / 2 - 96, 0xFFFFFF, false);
        guiGraphics.drawCenteredString(font, Component.translatable("screen.roguelikeworld.selector.current_stage", stageName), width / 2, height / 2 + 18, 0xD9C38B);
        guiGraphics.drawCenteredString(font, Component.translatable("screen.roguelikeworld.selector.current_dimension", dimensionName), width / 2, height / 2 + 32, 0xD9C38B);
        if (stage != null) {
            guiGraphics.drawCenteredString(font, Component.translatable(stage.descriptionKey()), width / 2, height / 2 + 46, 0xCFCFCF);
        }
        super.render(guiGraphics, mouseX, mouseY, partialTick);
    }

    private void requestAvailabilitySnapshot() {
        refreshCooldown = 20;
        PacketDistributor.sendToServer(RequestDungeonAvailabilityPayload.INSTANCE);
    }

    private void rebuildStageButtons() {
        lastRevision = DungeonAvailabilityCache.revision();
        stageButtons.clear();
        // Removes all widgets so stale stage buttons disappear, which is why the confirm button is
        // recreated at the end.
        clearWidgets();

        int leftX = width / 2 - 170;
        int top = height / 2 - 80;
        List<DungeonAvailabilityCache.StageInfo> stages = DungeonAvailabilityCache.stages();
        if (selectedStageId.isBlank() && !stages.isEmpty()) {
            selectedStageId = stages.getFirst().stageId();
        }

        for (int index = 0; index < stages.size(); index++) {
            DungeonAvailabilityCache.StageInfo stage = stages.get(index);
            // Buttons stack 22 pixels apart starting 80 above the centre, e.g. the third stage
            // (index 2) sits at centre - 36.
            int y = top + index * 22;
            Button stageButton = addRenderableWidget(Button.builder(buildStageLabel(stage), button -> {
                        selectedStageId = stage.stageId();
                        updateConfirmButtonState();
                    })
                    .bounds(leftX, y, 340, 20)
                    .build());
            // Locked stages stay visible but disabled, so clicking cannot make them the selection.
            stageButton.active = stage.unlocked();
            stageButtons.put(stage.stageId(), stageButton);
        }

        confirmButton = addRenderableWidget(Button.builder(Component.translatable("button.roguelikeworld.confirm"), button -> {
                    PacketDistributor.sendToServer(new SelectDungeonPayload(selectedStageId));
                    onClose();
                })
                .bounds(width / 2 - 60, height / 2 + 68, 120, 20)
                .build());
    }

    private Component buildStageLabel(DungeonAvailabilityCache.StageInfo stage) {
        // The first matching state wins: locked, then occupied, then completed, then available, so
        // a locked stage never shows as occupied.
        String stateKey = !stage.unlocked()
                ? "screen.roguelikeworld.selector.stage_locked"
                : stage.occupied()
                ? "screen.roguelikeworld.selector.stage_occupied"
                : stage.completed()
                ? "screen.roguelikeworld.selector.stage_completed"
                : "screen.roguelikeworld.selector.stage_available";
        // The translation gets the stage order as its first argument, the title as its second, and
        // the occupant's name and seconds left as its third and fourth.
        return Component.translatable(
                stateKey,
                stage.order(),
                Component.translatable(stage.titleKey()),
                stage.occupantName(),
                stage.remainingSeconds());
    }

    private void updateConfirmButtonState() {
        if (confirmButton != null) {
            DungeonAvailabilityCache.StageInfo stage = DungeonAvailabilityCache.stage(selectedStageId);
            // Completed stages remain confirmable; only missing, locked or occupied stages disable
            // the button.
            confirmButton.active = stage != null && stage.unlocked() && !stage.occupied();
        }
    }
}

/*
 * Registers two per-player data attachments in the roguelikeworld namespace, the dungeon selection
 * and the stage progress. Each starts from its type's empty value when first read and is saved
 * with that type's codec, so both persist with the player.
 */
package com.renrevik.reguelikeworld.registry;

import com.renrevik.reguelikeworld.game.PlayerDungeonSelection;
import com.renrevik.reguelikeworld.game.PlayerStageProgress;

import java.util.function.Supplier;

import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public final class RlwAttachments {
    private RlwAttachments() {
    }

    public static final DeferredRegister<AttachmentType<?>> ATTACHMENTS =
            DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "roguelikeworld");

    /**
     * Built without copyOnDeath, so unlike stage progress the selection is not carried to the new
     * player entity after a death.
     */
    public static final Supplier<AttachmentType<PlayerDungeonSelection>> DUNGEON_SELECTION =
            ATTACHMENTS.register(
                    "dungeon_selection",
                    () -> AttachmentType.builder(PlayerDungeonSelection::empty)
                            .serialize(PlayerDungeonSelection.CODEC)
                            .build()
            );

    /**
     * copyOnDeath keeps stage progress on the player after dying and respawning.
     */
    public static final Supplier<AttachmentType<PlayerStageProgress>> STAGE_PROGRESS =
            ATTACHMENTS.register(
                    "stage_progress",
                    () -> AttachmentType.builder(PlayerStageProgress::empty)
                            .serialize(PlayerStageProgress.CODEC)
                            .copyOnDeath()
                            .build()
            );
}

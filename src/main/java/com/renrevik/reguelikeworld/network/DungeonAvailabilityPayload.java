/*
 * Sends the stage selection list from server to client as one UTF-8 string. fromSnapshot turns
 * each StageSelectionView into a line of nine tab-separated fields and joins the lines with
 * newlines. On the client, handle parses the string back into StageInfo entries and replaces the
 * contents of DungeonAvailabilityCache. The field order in fromSnapshot and parse must stay
 * identical, because fields are matched only by position.
 */
package com.renrevik.reguelikeworld.network;

import com.renrevik.reguelikeworld.RoguelikeWorld;
import com.renrevik.reguelikeworld.client.DungeonAvailabilityCache;
import com.renrevik.reguelikeworld.game.RlwGameplayLogic;

import io.netty.buffer.ByteBuf;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record DungeonAvailabilityPayload(String encodedSnapshot) implements CustomPacketPayload {
    public static final Type<DungeonAvailabilityPayload> TYPE = new Type<>(RoguelikeWorld.id("dungeon_availability"));
    public static final StreamCodec<ByteBuf, DungeonAvailabilityPayload> STREAM_CODEC =
            StreamCodec.composite(ByteBufCodecs.STRING_UTF8, DungeonAvailabilityPayload::encodedSnapshot, DungeonAvailabilityPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static DungeonAvailabilityPayload fromSnapshot(List<RlwGameplayLogic.StageSelectionView> stages) {
        // For example, stage "s1" with order 2, unlocked, not completed, no occupant and 30
        // seconds left becomes "s1", title, description, dimension, "2", "true", "false", "", "30"
        // joined by tabs; a tab or newline inside any string field would shift or split the fields
        // on parsing.
        String encoded = stages.stream()
                .map(stage -> String.join("\t",
                        stage.stageId(),
                        stage.titleKey(),
                        stage.descriptionKey(),
                        stage.dimensionId(),
                        Integer.toString(stage.order()),
                        Boolean.toString(stage.unlocked()),
                        Boolean.toString(stage.completed()),
                        stage.occupantName(),
                        Long.toString(stage.remainingSeconds())
                ))
                .collect(Collectors.joining("\n"));
        return new DungeonAvailabilityPayload(encoded);
    }

    public static void handle(DungeonAvailabilityPayload payload, IPayloadContext context) {
        // The cache is replaced inside enqueueWork, so the update runs on the main client thread
        // rather than the network thread.
        context.enqueueWork(() -> DungeonAvailabilityCache.replaceAll(parse(payload.encodedSnapshot())));
    }

    private static List<DungeonAvailabilityCache.StageInfo> parse(String encoded) {
        // An empty snapshot is encoded as an empty string, so it is turned straight into an empty
        // list here.
        if (encoded.isBlank()) {
            return List.of();
        }
        // The split limit of 9 keeps empty fields such as a blank occupant name and leaves any
        // extra tabs in the last field. Lines with fewer than nine fields are dropped without
        // notice, a non-numeric order or seconds value throws NumberFormatException, and
        // Boolean.parseBoolean reads any text other than "true" (in any letter case) as false.
        return Arrays.stream(encoded.split("\\n"))
                .map(line -> line.split("\\t", 9))
                .filter(parts -> parts.length == 9)
                .map(parts -> new DungeonAvailabilityCache.StageInfo(
                        parts[0],
                        parts[1],
                        parts[2],
                        parts[3],
                        Integer.parseInt(parts[4]),
                        Boolean.parseBoolean(parts[5]),
                        Boolean.parseBoolean(parts[6]),
                        parts[7],
                        Long.parseLong(parts[8])
                ))
                .toList();
    }
}

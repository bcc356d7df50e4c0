/*
 * Holds the client's copy of the server's stage list, keyed by stage id in arrival order, with a
 * revision counter that grows on each replacement so screens can tell when to rebuild; all access
 * goes through synchronized static methods.
 */
package com.renrevik.reguelikeworld.client;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Client-side availability snapshot.
 */
public final class DungeonAvailabilityCache {
    private static final Map<String, StageInfo> STAGES = new LinkedHashMap<>();
    private static long revision;

    private DungeonAvailabilityCache() {
    }

    /**
     * Replaces the whole snapshot; for a repeated stage id the later entry wins but keeps the
     * first entry's position.
     */
    public static synchronized void replaceAll(List<StageInfo> stages) {
        STAGES.clear();
        for (StageInfo stage : stages) {
            STAGES.put(stage.stageId(), stage);
        }
        revision++;
    }

    public static synchronized List<StageInfo> stages() {
        return List.copyOf(STAGES.values());
    }

    public static synchronized StageInfo stage(String stageId) {
        return STAGES.get(stageId);
    }

    public static synchronized long revision() {
        return revision;
    }

    public record StageInfo(
            String stageId,
            String titleKey,
            String descriptionKey,
            String dimensionId,
            int order,
            boolean unlocked,
            boolean completed,
            String occupantName,
            long remainingSeconds) {
        /**
         * An empty or blank occupant name means the stage is free; occupantName must not be null.
         */
        public boolean occupied() {
            return !occupantName.isBlank();
        }
    }
}

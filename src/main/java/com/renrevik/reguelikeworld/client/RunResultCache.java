/*
 * Keeps a single pending run result for the client: store overwrites any unconsumed result, and
 * consume hands it out once, returning null when nothing is pending.
 */
package com.renrevik.reguelikeworld.client;

/**
 * Holds the most recent dungeon run result until it is consumed.
 */
public final class RunResultCache {
    /**
     * Null means no result is waiting.
     */
    private static RunResultData pending;

    private RunResultCache() {
    }

    public static void store(RunResultData resultData) {
        pending = resultData;
    }

    public static RunResultData consume() {
        RunResultData next = pending;
        pending = null;
        return next;
    }

    public record RunResultData(
            String resultType,
            String dimensionId,
            String stageId,
            String stageTitleKey,
            int clearedRooms,
            boolean bossDefeated,
            long elapsedSeconds) {
    }
}

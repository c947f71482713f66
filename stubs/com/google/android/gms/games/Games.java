// Stand-in for Play Games services' Games (not served here). Submitted scores and unlocked
// achievements are kept in memory; the two screens are plain Intents with an action of their own.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public final class Games {

    public static final LeaderboardsApi Leaderboards = new LeaderboardsApi();
    public static final AchievementsApi Achievements = new AchievementsApi();

    public static class LeaderboardsApi {
        public final Map<String, Long> scores = new LinkedHashMap<String, Long>();

        public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            // Keeps the last score, even a lower one; Play Games keeps each player's best.
            scores.put(leaderboardId, score);
        }

        public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
            return new Intent("com.veldato.signals.stub.SHOW_LEADERBOARDS");
        }
    }

    public static class AchievementsApi {
        public final Set<String> unlocked = new LinkedHashSet<String>();

        public void unlock(GoogleApiClient client, String achievementId) {
            unlocked.add(achievementId);
        }

        public Intent getAchievementsIntent(GoogleApiClient client) {
            return new Intent("com.veldato.signals.stub.SHOW_ACHIEVEMENTS");
        }
    }
}

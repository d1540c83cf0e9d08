/*
 * Plain stand-in for Google Play services' Games (Play Games services, which cannot be had here).
 * Written from this project's calls: API, SCOPE_GAMES, signOut, Achievements.getAchievementsIntent,
 * unlock, setSteps, Leaderboards.getLeaderboardIntent and submitScoreImmediate.
 *
 * The player is the client's signed-in Google account. The screens and reports on a client that
 * is not connected, or whose player signed out, throw IllegalStateException. The screens are intents with this
 * stand-in's own actions, to be started for a result. What is reported is kept in memory per
 * player as lines ("score <leaderboard> <score>", "unlock <achievement>", "steps <achievement>
 * <steps>"), read back with reportsOf(accountName).
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Games {
    public static final Api API = new Api();
    public static final Scope SCOPE_GAMES = new Scope();

    /** Actions and extras of the screens' intents (this stand-in's own). */
    public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.standin.games.SHOW_ACHIEVEMENTS";
    public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.standin.games.SHOW_LEADERBOARD";
    public static final String EXTRA_ACCOUNT_NAME = "account_name";
    public static final String EXTRA_LEADERBOARD_ID = "leaderboard_id";

    private static final Map<String, List<String>> REPORTS = new HashMap<>();

    private Games() {
    }

    /**
     * Signs the player out of Play Games: the client forgets the account and stays connected. On a
     * client that is not connected there is no one to sign out and nothing happens.
     */
    public static void signOut(GoogleApiClient client) {
        client.forgetAccount();
    }

    /** What was reported for the player of that account, oldest first; empty when nothing. */
    public static synchronized List<String> reportsOf(String accountName) {
        List<String> reports = REPORTS.get(accountName);
        return reports == null ? new ArrayList<String>() : new ArrayList<>(reports);
    }

    public static final class Achievements {
        private Achievements() {
        }

        public static Intent getAchievementsIntent(GoogleApiClient client) {
            return new Intent(ACTION_SHOW_ACHIEVEMENTS).putExtra(EXTRA_ACCOUNT_NAME, player(client));
        }

        public static void unlock(GoogleApiClient client, String id) {
            report(client, "unlock " + id);
        }

        public static void setSteps(GoogleApiClient client, String id, int numSteps) {
            report(client, "steps " + id + " " + numSteps);
        }
    }

    public static final class Leaderboards {
        private Leaderboards() {
        }

        public static Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
            return new Intent(ACTION_SHOW_LEADERBOARD)
                    .putExtra(EXTRA_ACCOUNT_NAME, player(client))
                    .putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
        }

        public static void submitScoreImmediate(GoogleApiClient client, String leaderboardId, long score) {
            report(client, "score " + leaderboardId + " " + score);
        }
    }

    private static String player(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        String accountName = client.signedInAccountName();
        if (accountName == null) {
            throw new IllegalStateException("No player is signed in on this GoogleApiClient.");
        }
        return accountName;
    }

    private static synchronized void report(GoogleApiClient client, String line) {
        String accountName = player(client);
        List<String> reports = REPORTS.get(accountName);
        if (reports == null) {
            reports = new ArrayList<>();
            REPORTS.put(accountName, reports);
        }
        reports.add(line);
    }
}

/*
 * Holds one leaderboard row: player id, display name and score text.
 */
package com.ixvovel.ronald.cessationnation.games;

public class HighScoreItem {
    public String playerId;
    public String playerName;
    public String score;
}

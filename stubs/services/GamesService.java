/*
 * Stand-in for the games service (sign-in, leaderboards, achievements, saved games), which is not
 * rebuilt here: it signs in and keeps what it is sent.
 */
package services;

import android.content.Intent;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class GamesService
{
	public static final String ACTION_SHOW_ACHIEVEMENTS = "services.games.SHOW_ACHIEVEMENTS";
	public static final String ACTION_SHOW_LEADERBOARD = "services.games.SHOW_LEADERBOARD";

	private boolean m_SignedIn = false;
	private String m_SavedGame = null;
	private final Set<String> m_Achievements = new LinkedHashSet<String>();
	private final Map<String, Integer> m_Scores = new HashMap<String, Integer>();

	public boolean signIn()
	{
		m_SignedIn = true;
		return m_SignedIn;
	}

	public void saveGame(String data)
	{
		m_SavedGame = data;
	}

	public String getSavedGame()
	{
		return m_SavedGame;
	}

	public void unlockAchievement(String achievementId)
	{
		m_Achievements.add(achievementId);
	}

	public Set<String> getAchievements()
	{
		return m_Achievements;
	}

	public void submitScore(String board, int value)
	{
		m_Scores.put(board, value);
	}

	public Integer getScore(String board)
	{
		return m_Scores.get(board);
	}

	public Intent getAchievementsIntent()
	{
		return new Intent(ACTION_SHOW_ACHIEVEMENTS);
	}

	public Intent getLeaderboardIntent()
	{
		return new Intent(ACTION_SHOW_LEADERBOARD);
	}
}

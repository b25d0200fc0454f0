package com.ixvovel.ronald.cessationnation;

import com.ixvovel.ronald.cessationnation.games.CessationNationRestClient;

/**
 * The high score screen of BlockDestroyerHighScoreFragment, for Friend or Foe's scores.
 */
public class FriendOrFoeHighScoreFragment extends BlockDestroyerHighScoreFragment
{
	/**
	 * Set in the constructor, so both fields hold before any lifecycle method runs.
	 */
	public FriendOrFoeHighScoreFragment()
	{
		scoresUrl = CessationNationRestClient.HIGH_FRIEND_OR_FOE_SCORE_URL;
		screenName = "Friend Or Foe High Score Screen";
	}
}

// Stand-in for Play Games services' LeaderboardsClient: it opens a placeholder screen and logs scores.
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class LeaderboardsClient {
  public static final String ACTION_SHOW = "com.google.android.gms.games.SHOW_LEADERBOARDS";

  public Task<Intent> getAllLeaderboardsIntent() {
    return Tasks.forResult(new Intent(ACTION_SHOW));
  }

  /**
   * This stub only logs the score. Play Games submits it to the leaderboard.
   */
  public void submitScore(String leaderboardId, long score) {
    Log.i("LeaderboardsClient", "submitScore " + leaderboardId + " " + score);
  }
}

// Stand-in for Play Games services' AchievementsClient: it opens a placeholder screen and logs unlocks.
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class AchievementsClient {
  public static final String ACTION_SHOW = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";

  public Task<Intent> getAchievementsIntent() {
    return Tasks.forResult(new Intent(ACTION_SHOW));
  }

  /**
   * This stub only logs the ID. Play Games sends the unlock to its service.
   */
  public void unlock(String achievementId) {
    Log.i("AchievementsClient", "unlock " + achievementId);
  }
}

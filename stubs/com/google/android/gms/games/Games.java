// Stand-in for Play Games services' Games (play-services-games is served by no registry), with only
// what FirstPlugin calls. Its clients talk to no game server.
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public final class Games {
  /**
   * Both arguments are ignored here, while Play Games binds the client to them.
   */
  public static AchievementsClient getAchievementsClient(Activity activity, GoogleSignInAccount account) {
    return new AchievementsClient();
  }

  /**
   * Both arguments are ignored here, while Play Games binds the client to them.
   */
  public static LeaderboardsClient getLeaderboardsClient(Activity activity, GoogleSignInAccount account) {
    return new LeaderboardsClient();
  }
}

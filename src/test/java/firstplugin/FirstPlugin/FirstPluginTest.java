/*
 * Robolectric tests drive FirstPlugin through a real MainActivity. The plugin is fetched from the
 * Cordova plugin manager of the activity's web view, and each call passes one string argument
 * while the last PluginResult is captured in a field. Sign-in is faked by answering the screen
 * started with request code 9001 with a built account. Opened screens are checked by their request
 * code 5001 and intent action, and submitted scores and unlocks are checked through the log lines
 * that the stub clients write.
 */
package firstplugin.FirstPlugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.zzp;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.zaldalia.flypaimon.MainActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.apache.cordova.engine.SystemWebView;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FirstPluginTest {
  private ActivityController<MainActivity> controller;
  private MainActivity activity;
  private FirstPlugin plugin;
  private PluginResult result;

  @Before
  public void launch() {
    // Sign-in state is static on FirstPlugin, so it would carry over from the previous test unless
    // it is reset before the activity is built.
    FirstPlugin.onDisconnected();
    controller = Robolectric.buildActivity(MainActivity.class).setup();
    activity = controller.get();
    // The view with id 100 is cast to SystemWebView to reach the plugin manager, which holds the
    // FirstPlugin instance that Cordova created.
    plugin = (FirstPlugin) ((SystemWebView) activity.findViewById(100))
        .getCordovaWebView().getPluginManager().getPlugin("FirstPlugin");
  }

  @After
  public void forgetCachedAccount() {
    // Clears the stored account that the submitScore test saves, so a later test's silent sign-in
    // on resume does not find it.
    zzp.zzd(activity).clear();
  }

  private boolean execute(String action, String arg) throws Exception {
    // The context has no web view and keeps only the latest result. The returned boolean is
    // execute's own answer: true means the action was handled.
    return plugin.execute(action, new JSONArray().put(arg), new CallbackContext("id", null) {
      @Override
      public void sendPluginResult(PluginResult pluginResult) {
        result = pluginResult;
      }
    });
  }

  private IntentForResult started() {
    // Idling the looper lets posted work run first. Each call pops one started activity and gives
    // null when none was started.
    shadowOf(activity.getMainLooper()).idle();
    return shadowOf(activity).getNextStartedActivityForResult();
  }

  private static GoogleSignInAccount account() throws Exception {
    // The expiry is one hour ahead in epoch seconds, so the account is not treated as expired
    // during the test.
    return GoogleSignInAccount.zaa("{\"id\":\"1\",\"obfuscatedIdentifier\":\"p1\",\"expirationTime\":\""
        + (System.currentTimeMillis() / 1000 + 3600) + "\",\"grantedScopes\":[\"https://www.googleapis.com/auth/games_lite\"]}");
  }

  /** Opens the sign-in screen through an action, as the player does, and answers it. */
  private void answerSignIn(int resultCode, Intent answer) throws Exception {
    // While signed out, any screen action starts sign-in instead. The argument "x" plays no part.
    execute("showAchievements", "x");
    IntentForResult signIn = started();
    assertEquals(9001, signIn.requestCode);
    // The result is delivered to MainActivity.onActivityResult, just like a real answer.
    shadowOf(activity).receiveResult(signIn.intent, resultCode, answer);
  }

  private void signIn() throws Exception {
    // MainActivity reads this extra back through getSignedInAccountFromIntent.
    answerSignIn(Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account()));
  }

  private void assertOpensScreen(String action, String screenAction) throws Exception {
    execute(action, "arg");
    IntentForResult screen = started();
    assertEquals(5001, screen.requestCode);
    assertEquals(screenAction, screen.intent.getAction());
    // The plugin echoes the argument back as its success message.
    assertEquals("arg", result.getStrMessage());
  }

  private String logged(String tag) {
    StringBuilder logs = new StringBuilder();
    // Collects the lines that the stub clients logged under this tag, joined with newlines, and
    // gives "" when there are none.
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) logs.append(item.msg).append('\n');
    return logs.toString();
  }

  @Test
  public void startMakesThePluginFromConfigXml() {
    assertNotNull(plugin);
  }

  @Test
  public void showLeaderboardSignsInWhileSignedOutThenOpensTheLeaderboards() throws Exception {
    // Even while signed out the call counts as handled and answers OK, but the screen it starts is
    // sign-in (9001) rather than the leaderboards.
    assertTrue(execute("showLeaderboard", "board"));
    assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
    assertEquals("board", result.getStrMessage());
    assertEquals(9001, started().requestCode);

    signIn();
    assertOpensScreen("showLeaderboard", LeaderboardsClient.ACTION_SHOW);
  }

  @Test
  public void showAchievementsOpensTheAchievementsOnlyAfterASignInThatWasNotCancelled() throws Exception {
    // A cancelled answer leaves the plugin signed out, so the next action asks for sign-in again.
    answerSignIn(Activity.RESULT_CANCELED, null);
    execute("showAchievements", "list");
    assertEquals(9001, started().requestCode);

    signIn();
    assertOpensScreen("showAchievements", AchievementsClient.ACTION_SHOW);
  }

  @Test
  public void submitScoreReachesTheLeaderboardOnlyOnceSignedInSilentlyOnResume() throws Exception {
    assertFalse(FirstPlugin.isSignedIn());
    execute("submitScore", "42");
    // No score is submitted while signed out.
    assertEquals("", logged("LeaderboardsClient"));

    // What Play services keep after an earlier sign-in on the device.
    zzp.zzd(activity).zzc(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN, account());
    // The pause and resume trigger onResume, whose silent sign-in finds the stored account. Idling
    // then lets that sign-in finish.
    controller.pause().resume();
    shadowOf(activity.getMainLooper()).idle();
    assertTrue(FirstPlugin.isSignedIn());
    execute("submitScore", "42");
    assertEquals("submitScore YOUR_LEADERBOARD_ID 42\n", logged("LeaderboardsClient"));
    assertEquals("42", result.getStrMessage());
  }

  @Test
  public void unlockAchievementMapsTheIndexAndFallsBackToTheFirst() throws Exception {
    signIn();
    // Index "2" maps to YOUR_ACHIEVEMENT_ID_2, while "7" has no entry and falls back to
    // YOUR_ACHIEVEMENT_ID_1.
    execute("unlockAchievement", "2");
    execute("unlockAchievement", "7");
    assertEquals("unlock YOUR_ACHIEVEMENT_ID_2\nunlock YOUR_ACHIEVEMENT_ID_1\n", logged("AchievementsClient"));
  }

  @Test
  public void emptyArgumentIsAnErrorAndUnknownActionIsNotHandled() throws Exception {
    // An empty argument is still handled (true) but gives ERROR and starts no screen. An unknown
    // action is not handled (false).
    assertTrue(execute("showLeaderboard", ""));
    assertEquals(PluginResult.Status.ERROR.ordinal(), result.getStatus());
    assertEquals("Expected one non-empty string argument.", result.getStrMessage());
    assertNull(started());
    assertFalse(execute("fly", "x"));
  }
}

/*
 * Bridges a Cordova web layer to Play Games sign-in, leaderboards and achievements through static
 * state that every instance shares. start must run first: it stores the activity and builds the
 * sign-in client. onConnected then builds the achievements and leaderboards clients from a
 * signed-in account, and onDisconnected clears them. Calls from JavaScript enter through execute,
 * which picks a private overload by action name. Each overload checks its string argument, answers
 * the callback, then runs the static method of the same name. The show methods start interactive
 * sign-in when their client is missing, while submit and unlock simply return.
 */
package firstplugin.FirstPlugin;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.zaldalia.flypaimon.MainActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class FirstPlugin extends CordovaPlugin {

  /**
   * Set only by start; signIn, signInSilently, onConnected and both show methods call methods on
   * it or pass it on, so start must have run before them.
   */
  private static MainActivity m_app;
  private static GoogleSignInClient mGoogleSignInClient;
  /**
   * These three fields are set together by onConnected and cleared together by onDisconnected, so
   * a null client means no account is connected here.
   */
  private static GoogleSignInAccount mGoogleSignInAccount;
  private static AchievementsClient mAchievementsClient;
  private static LeaderboardsClient mLeaderboardsClient;
  private static FirebaseAnalytics mFirebaseAnalytics;
  
  private static final String TAG = "[AFJsbMgr]";
  /**
   * Request code sent with the interactive sign-in intent; because it is public, code outside this
   * class can compare it with the code an activity result returns.
   */
  public static final int RC_SIGN_IN = 9001;
  /**
   * Request code sent when launching the leaderboard and achievements screens.
   */
  private static final int RC_UNUSED = 5001;
  private static final int RC_LEADERBOARD_UI = 9004;

  /**
   * Keeps the activity and builds a sign-in client from the default games sign-in options; nothing
   * else assigns these fields.
   */
  public static void start(MainActivity p_app)
  {
    m_app = p_app;
    mGoogleSignInClient = GoogleSignIn.getClient(m_app, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build());
    mFirebaseAnalytics = FirebaseAnalytics.getInstance(m_app);
  }

  /**
   * Builds fresh clients bound to the given account, so a later call, such as another silent
   * sign-in success, replaces the earlier ones.
   */
  public static void onConnected(GoogleSignInAccount p_acc)
  {
      System.out.print(TAG + "@JAVA onConnected(): connected to Google APIs");
      mGoogleSignInAccount = p_acc;
      mAchievementsClient = Games.getAchievementsClient(
        m_app,
        mGoogleSignInAccount
      );
      mLeaderboardsClient = Games.getLeaderboardsClient(
        m_app,
        mGoogleSignInAccount
      );
  }

  public static void onDisconnected()
  {
      System.out.print(TAG + "@JAVA onDisconnected()");

      mGoogleSignInAccount = null;
      mAchievementsClient = null;
      mLeaderboardsClient = null;
  }

  public static void signIn() {
    Log.d(TAG, TAG + "@JAVA signIn()");
    m_app.startActivityForResult(mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN);
  }

  /**
   * Tries sign-in without UI, with the listener tied to the activity; success connects the clients
   * and failure clears them, so the state after the task matches its outcome.
   */
  public static void signInSilently() {
    Log.d(TAG, TAG + "@JAVA signInSilently()");

    mGoogleSignInClient.silentSignIn().addOnCompleteListener(
      m_app, 
      new OnCompleteListener<GoogleSignInAccount>() {
        @Override
        public void onComplete(Task<GoogleSignInAccount> task) {
          if (task.isSuccessful()) {
            System.out.print(TAG + "@JAVA signInSilently(): success");
            onConnected(task.getResult());
          } else {
            System.out.print(TAG + "@JAVA signInSilently(): failure" + task.getException());
            onDisconnected();
          }
        }
    });
  }

  /**
   * Asks the sign-in library for the last account on the device rather than reading
   * mGoogleSignInAccount, so it can return true while the clients here are still null, for example
   * before signInSilently completes.
   */
  public static boolean isSignedIn() {
    Log.d(TAG, TAG + "@JAVA isSignedIn()");

    return GoogleSignIn.getLastSignedInAccount(m_app) != null;
  }

  public static void showLeaderboard() {
    System.out.print(TAG + "@JAVA showLeaderboard()");
    // With no client yet, this starts interactive sign-in instead of opening the screen, so the
    // caller has to ask again once sign-in has connected.
    if (mLeaderboardsClient == null)
    {
        System.out.print(TAG + "@JAVA showLeaderboard() null");
        signIn();
        return;
    }
    // The intent arrives asynchronously; the screen is launched only on success, and a failure is
    // just logged.
    Task<Intent> intentTask = mLeaderboardsClient.getAllLeaderboardsIntent();

    intentTask.addOnSuccessListener(new OnSuccessListener<Intent>() {
        @Override
        public void onSuccess(Intent intent) {
            System.out.print(TAG + "@JAVA mLeaderboardsClient onSuccess");
            m_app.startActivityForResult(intent, RC_UNUSED);
        }
    }).addOnFailureListener(new OnFailureListener() {
        @Override
        public void onFailure(Exception e) {
            System.out.print(TAG + "@JAVA mLeaderboardsClient onFailure");
        }
    });
  }

  public static void submitScore(String p_score)
  {
    System.out.print(TAG + "@JAVA submitScore()");
    if (mLeaderboardsClient == null)
    {
        System.out.print(TAG + "@JAVA submitScore() null");
        return;
    }
    // Text such as "12a", or a value beyond int range like "3000000000", throws
    // NumberFormatException; "150" becomes 150.
    int score = Integer.parseInt(p_score);
    System.out.print(TAG + "@JAVA submitScore() score: " + score);
    // The returned task is not observed, so no result of the submission reaches the caller.
    mLeaderboardsClient.submitScore("YOUR_LEADERBOARD_ID", score);
  }

  public static void showAchievements() {
    System.out.print(TAG + "@JAVA showAchievements()");
    if (mAchievementsClient == null)
    {
        System.out.print(TAG + "@JAVA showAchievements() null");
        signIn();
        return;
    }
    Task<Intent> intentTask = mAchievementsClient.getAchievementsIntent();

    intentTask.addOnSuccessListener(new OnSuccessListener<Intent>() {
        @Override
        public void onSuccess(Intent intent) {
            System.out.print(TAG + "@JAVA mAchievementsClient onSuccess");
            m_app.startActivityForResult(intent, RC_UNUSED);
        }
    }).addOnFailureListener(new OnFailureListener() {
        @Override
        public void onFailure(Exception e) {
            System.out.print(TAG + "@JAVA mAchievementsClient onFailure");
        }
    });
  }

  public static void unlockAchievement(String p_achv_index){
      Log.d(TAG, TAG + "@JAVA unlockAchievement" + p_achv_index);
      if (mAchievementsClient == null)
      {
          System.out.print(TAG + "@JAVA unlockAchievement() null");
          return;
      }

      // unknown indexes fall back to the first achievement
      String achievementId = "YOUR_ACHIEVEMENT_ID_1";

      // Cases match by exact string equality, so "01" or " 2" goes to the default and keeps the
      // first ID, while "2" selects the second.
      switch(p_achv_index) 
      {
          case "1":
              achievementId = "YOUR_ACHIEVEMENT_ID_1";
              break;
          case "2":
              achievementId = "YOUR_ACHIEVEMENT_ID_2";
              break;
          case "3":
              achievementId = "YOUR_ACHIEVEMENT_ID_3";
              break;
          default:
              break;
      }
      
      mAchievementsClient.unlock(achievementId);
  }

  /**
   * Each recognised action reads args[0] as a string, which throws JSONException if the array is
   * empty; returning false for any other name tells Cordova the action is unknown.
   */
  @Override
  public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
      
    
    if (action.equals("showLeaderboard")) {
      this.showLeaderboard(args.getString(0), callbackContext);
      return true;
    }
    else if(action.equals("submitScore")){
      this.submitScore(args.getString(0), callbackContext);
      return true;
    }
    
    
    else if(action.equals("showAchievements")){
      this.showAchievements(args.getString(0), callbackContext);
      return true;
    }
    else if(action.equals("unlockAchievement")){
      this.unlockAchievement(args.getString(0), callbackContext);
      return true;
    }
    
    return false;
  }   

  private void showLeaderboard(String message, CallbackContext callbackContext) {
    // Success is reported to JavaScript before the action runs, so it confirms only that a
    // non-empty argument arrived, not that the screen opened; the argument is otherwise only
    // logged and echoed.
    if (message != null && message.length() > 0) {
        Log.d(TAG, TAG + "@JAVA showLeaderboard succ: " + message);
        callbackContext.success(message);
        this.showLeaderboard();
    } else {
        Log.d(TAG, TAG + "@JAVA showLeaderboard error: " + message);
        callbackContext.error("Expected one non-empty string argument.");
    }
  }

  private void submitScore(String message, CallbackContext callbackContext) {
    // Here the argument is the score itself, and the callback is answered first, so a parse
    // failure inside submitScore(String) is thrown after JavaScript has already been told success.
    if (message != null && message.length() > 0) {
        Log.d(TAG, TAG + "@JAVA submitScore succ: " + message);
        callbackContext.success(message);
        this.submitScore(message);
    } else {
        Log.d(TAG, TAG + "@JAVA submitScore error: " + message);
        callbackContext.error("Expected one non-empty string argument.");
    }
  }

  private void showAchievements(String message, CallbackContext callbackContext) {
    // Same order as the leaderboard overload: the callback succeeds, then the screen or a sign-in
    // prompt follows.
    if (message != null && message.length() > 0) {
        Log.d(TAG, TAG + "@JAVA showAchievements succ: " + message);
        callbackContext.success(message);
        this.showAchievements();
    } else {
        Log.d(TAG, TAG + "@JAVA showAchievements error: " + message);
        callbackContext.error("Expected one non-empty string argument.");
    }
  }

  private void unlockAchievement(String message, CallbackContext callbackContext) {
    // The argument is echoed back, then used as the achievement index, so "3" selects the third
    // ID.
    if (message != null && message.length() > 0) {
        Log.d(TAG, TAG + "@JAVA unlockAchievement succ: " + message);
        callbackContext.success(message);
        this.unlockAchievement(message);
    } else {
        Log.d(TAG, TAG + "@JAVA unlockAchievement error: " + message);
        callbackContext.error("Expected one non-empty string argument.");
    }
  }   
}

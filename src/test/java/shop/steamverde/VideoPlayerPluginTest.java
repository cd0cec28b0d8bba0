/*
 * Drives VideoPlayer end to end through Page with small media files: play ended by the close
 * button or by the end of the media, play without a url, progress events, and the audio-language
 * button. The player's views are reached by child index: 0 is the PlayerView, 1 the button that
 * closes, and 2 the one that opens the language choice.
 */
package shop.steamverde;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.ViewGroup;

import androidx.media3.common.Player;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.ui.PlayerView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerPluginTest {
   /**
    * JUnit builds a new test instance for each method, so each test gets its own activity and
    * callback numbering.
    */
   private final Page page = new Page();

   @Test
   public void closeButtonAndEndOfPlaybackResolvePlay() throws Exception {
      ViewGroup player = play("one_second.wav");
      assertEquals(Page.media("one_second.wav"), activity(player).getIntent().getStringExtra(NativeVideoPlayerActivity.EXTRA_URL));
      // Half a second in, the close click should report a position strictly between 0 and the 1 s
      // duration.
      page.advance(500, () -> false);
      player.getChildAt(1).performClick();
      JSONObject closed = page.returnFrom(activity(player));
      assertTrue(closed.getBoolean("success"));
      assertEquals(1.0, closed.getJSONObject("data").getDouble("duration"), 0);
      double position = closed.getJSONObject("data").getDouble("currentTime");
      assertTrue(position > 0 && position < 1);

      ViewGroup ending = play("one_second.wav");
      // No click here: the activity finishing by itself within 3 s marks the end of playback,
      // which puts currentTime near 1.0.
      page.advance(3000, () -> activity(ending).isFinishing());
      JSONObject ended = page.returnFrom(activity(ending));
      assertTrue(ended.getBoolean("success"));
      assertEquals(1.0, ended.getJSONObject("data").getDouble("duration"), 0);
      assertEquals(1.0, ended.getJSONObject("data").getDouble("currentTime"), 0.1);
   }

   @Test
   public void playWithoutUrlIsRejected() throws Exception {
      page.call("VideoPlayer", "play", "{}");
      Activity player = page.startPlayer().get();
      // Without a url the player finishes at once with RESULT_CANCELED, which the plugin turns
      // into a rejection.
      assertTrue(player.isFinishing());
      assertEquals(Activity.RESULT_CANCELED, shadowOf(player).getResultCode());
      assertFalse(page.returnFrom(player).getBoolean("success"));
   }

   @Test
   public void progressReachesTheListenersEveryTwoSeconds() throws Exception {
      page.call("VideoPlayer", "addListener", "{\"eventName\":\"progress\"}");
      play("one_second.wav");
      page.advance(2000, () -> false);
      JSONObject event = page.lastReply();
      // addListener was the first call, so the events arrive under callbackId 1.
      assertEquals("1", event.getString("callbackId"));
      assertEquals(1.0, event.getJSONObject("data").getDouble("duration"), 0);
      assertTrue(event.getJSONObject("data").getDouble("currentTime") > 0);
   }

   @Test
   public void audioButtonPicksALanguageOnlyWhenThereAreSeveral() throws Exception {
      ViewGroup player = play("two_languages.mp4");
      player.getChildAt(2).performClick();
      AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
      assertEquals("Selecionar idioma do áudio", shadowOf(dialog).getTitle().toString());
      assertArrayEquals(new CharSequence[] {"pt", "en"}, shadowOf(dialog).getItems());
      // Picking "en" should leave exactly one override, keyed by the track group at index 1.
      shadowOf(dialog).clickOnItem(1);
      Player exoPlayer = exoPlayer(player);
      TrackSelectionParameters parameters = exoPlayer.getTrackSelectionParameters();
      assertEquals(1, parameters.overrides.size());
      assertTrue(parameters.overrides.containsKey(exoPlayer.getCurrentTracks().getGroups().get(1).getMediaTrackGroup()));

      // Clears the earlier dialog so that the null check below sees only what the second click
      // created.
      ShadowAlertDialog.reset();
      play("one_second.wav").getChildAt(2).performClick();
      assertNull(ShadowAlertDialog.getLatestAlertDialog());
   }

   /** Calls play as the page does, starts the player that the plugin asked for and lets it load; returns its views. */
   private ViewGroup play(String media) throws Exception {
      page.call("VideoPlayer", "play", "{\"url\":\"" + Page.media(media) + "\"}");
      ViewGroup content = page.startPlayer().get().findViewById(android.R.id.content);
      ViewGroup player = (ViewGroup) content.getChildAt(0);
      // Allows up to a minute of simulated time and stops as soon as the player is ready, so every
      // test starts from loaded media.
      page.advance(60_000, () -> exoPlayer(player).getPlaybackState() == Player.STATE_READY);
      return player;
   }

   private static Player exoPlayer(ViewGroup view) {
      return ((PlayerView) view.getChildAt(0)).getPlayer();
   }

   /**
    * The player's views are built on the player activity, so their context is that activity.
    */
   private static Activity activity(ViewGroup view) {
      return (Activity) view.getContext();
   }
}

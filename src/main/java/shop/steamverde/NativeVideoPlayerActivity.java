/*
 * Full-screen media3 player for one URL passed in the launching intent. While it plays, a
 * main-thread tick pushes position and duration in seconds to VideoPlayerPlugin every two seconds.
 * Track changes refresh a list of audio groups that the audio button offers in a dialog. Closing
 * by button, back key or end of playback goes through closeAndReturn, which sets the result once.
 * onDestroy stops the tick and releases the player.
 */
package shop.steamverde;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.Tracks;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.ui.PlayerView;

import java.util.ArrayList;
import java.util.List;

public class NativeVideoPlayerActivity extends AppCompatActivity {
   /**
    * Package-private keys: the URL input extra, and the result extras that carry seconds as
    * doubles.
    */
   static final String EXTRA_URL = "url";
   static final String EXTRA_CURRENT_TIME = "currentTime";
   static final String EXTRA_DURATION = "duration";

   private ExoPlayer player;
   /**
    * Bound to the main looper so progressTick runs on the thread that owns the player.
    */
   private final Handler progressHandler = new Handler(Looper.getMainLooper());
   /**
    * Refilled on each track change; a position here is the same position in the dialog's label
    * list.
    */
   private final List<Tracks.Group> audioGroups = new ArrayList<>();
   /**
    * Set by the first closeAndReturn so later calls set no second result.
    */
   private boolean finishing = false;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      String url = getIntent().getStringExtra(EXTRA_URL);
      // Finishing without setResult gives the caller RESULT_CANCELED; no player is built and no
      // tick is posted.
      if (url == null) {
         finish();
         return;
      }

      // Passing the flag as both value and mask turns it on without touching other window flags.
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

      FrameLayout root = new FrameLayout(this);
      root.setBackgroundColor(Color.BLACK);

      PlayerView playerView = new PlayerView(this);
      playerView.setLayoutParams(new FrameLayout.LayoutParams(
         FrameLayout.LayoutParams.MATCH_PARENT,
         FrameLayout.LayoutParams.MATCH_PARENT
      ));
      root.addView(playerView);

      ImageButton closeButton = new ImageButton(this);
      closeButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
      closeButton.setBackgroundColor(Color.TRANSPARENT);
      FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(
         FrameLayout.LayoutParams.WRAP_CONTENT,
         FrameLayout.LayoutParams.WRAP_CONTENT
      );
      closeParams.gravity = Gravity.TOP | Gravity.START;
      // Margins are raw pixels, not density-scaled.
      closeParams.setMargins(24, 24, 0, 0);
      closeButton.setLayoutParams(closeParams);
      closeButton.setOnClickListener(v -> closeAndReturn());
      root.addView(closeButton);

      ImageButton audioButton = new ImageButton(this);
      audioButton.setImageResource(android.R.drawable.ic_lock_silent_mode_off);
      audioButton.setBackgroundColor(Color.TRANSPARENT);
      FrameLayout.LayoutParams audioParams = new FrameLayout.LayoutParams(
         FrameLayout.LayoutParams.WRAP_CONTENT,
         FrameLayout.LayoutParams.WRAP_CONTENT
      );
      audioParams.gravity = Gravity.TOP | Gravity.END;
      audioParams.setMargins(0, 24, 24, 0);
      audioButton.setLayoutParams(audioParams);
      audioButton.setOnClickListener(v -> openAudioSelector());
      root.addView(audioButton);

      setContentView(root);

      // Extension renderers, if present in the build, are tried before the platform decoders.
      DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(this)
         .setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER);

      player = new ExoPlayer.Builder(this, renderersFactory).build();
      playerView.setPlayer(player);
      player.setMediaItem(MediaItem.fromUri(url));
      player.addListener(new Player.Listener() {
         @Override
         public void onTracksChanged(Tracks tracks) {
            updateAudioTracks(tracks);
         }

         @Override
         public void onPlaybackStateChanged(int playbackState) {
            if (playbackState == Player.STATE_ENDED) {
               closeAndReturn();
            }
         }
      });
      // Playback starts on its own once prepare has loaded enough media.
      player.setPlayWhenReady(true);
      player.prepare();
      // The first tick runs at once; each run then schedules the next.
      progressHandler.post(progressTick);
   }

   private final Runnable progressTick = new Runnable() {
      @Override
      public void run() {
         if (player != null) {
            // Milliseconds to seconds, e.g. 90500 becomes 90.5; getDuration is negative while
            // unknown, so the > 0 test reports 0 then.
            double currentTime = player.getCurrentPosition() / 1000.0;
            double duration = player.getDuration() > 0 ? player.getDuration() / 1000.0 : 0;
            VideoPlayerPlugin.emitProgress(currentTime, duration);
         }
         // Reschedules even while player is null; only removeCallbacks in onDestroy ends the loop.
         progressHandler.postDelayed(this, 2000);
      }
   };

   private void updateAudioTracks(Tracks tracks) {
      audioGroups.clear();
      for (Tracks.Group group : tracks.getGroups()) {
         if (group.getType() == C.TRACK_TYPE_AUDIO) {
            audioGroups.add(group);
         }
      }
   }

   private void openAudioSelector() {
      // With zero or one audio group there is nothing to choose, so the button does nothing.
      if (audioGroups.size() <= 1) return;

      String[] labels = new String[audioGroups.size()];
      for (int i = 0; i < audioGroups.size(); i++) {
         // Each group is labelled by its first format: its language, or a 1-based fallback such as
         // "Áudio 2" for index 1.
         Format format = audioGroups.get(i).getTrackFormat(0);
         labels[i] = format.language != null ? format.language : "Áudio " + (i + 1);
      }

      new AlertDialog.Builder(this)
         .setTitle("Selecionar idioma do áudio")
         .setItems(labels, (d, which) -> selectAudioTrack(which))
         .show();
   }

   void selectAudioTrack(int index) {
      // Out-of-range indexes and a released player are ignored silently.
      if (player == null || index < 0 || index >= audioGroups.size()) return;

      Tracks.Group group = audioGroups.get(index);

      // Overrides need DefaultTrackSelector parameters; with any other selector the choice is
      // dropped.
      if (!(player.getTrackSelector() instanceof DefaultTrackSelector)) {
         return;
      }
      DefaultTrackSelector trackSelector = (DefaultTrackSelector) player.getTrackSelector();
      // Pins track 0 of the chosen group; setOverrideForType replaces any earlier override of the
      // same type, so one audio choice holds at a time.
      TrackSelectionOverride override = new TrackSelectionOverride(group.getMediaTrackGroup(), 0);
      trackSelector.setParameters(trackSelector.getParameters()
         .buildUpon()
         .setOverrideForType(override)
         .build());
   }

   private void closeAndReturn() {
      if (finishing) return;
      finishing = true;

      double currentTime = player != null ? player.getCurrentPosition() / 1000.0 : 0;
      // Same seconds conversion as progressTick, with 0 for an unknown duration or no player.
      double duration = player != null && player.getDuration() > 0 ? player.getDuration() / 1000.0 : 0;

      Intent result = new Intent();
      result.putExtra(EXTRA_CURRENT_TIME, currentTime);
      result.putExtra(EXTRA_DURATION, duration);
      setResult(RESULT_OK, result);
      finish();
   }

   @Override
   public void onBackPressed() {
      closeAndReturn();
   }

   @Override
   protected void onDestroy() {
      // Removing the callback first stops the tick from reaching a released player.
      progressHandler.removeCallbacks(progressTick);
      if (player != null) {
         player.release();
         player = null;
      }
      super.onDestroy();
   }
}

/*
 * Starts NativeVideoPlayerActivity for a JavaScript play call, then settles that same call from
 * the activity's result with the position and duration it hands back. While the player runs, it
 * calls the static emitProgress, which reaches the plugin through the instance captured in load
 * and pushes the values to "progress" listeners.
 */
package shop.steamverde;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResult;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.ActivityCallback;
import com.getcapacitor.annotation.CapacitorPlugin;

/**
 * Plays a url in NativeVideoPlayerActivity, resolves with the position and duration it returns,
 * and forwards the player's progress to the "progress" listeners.
 */
@CapacitorPlugin(name = "VideoPlayer")
public class VideoPlayerPlugin extends Plugin {

   // The instance that the bridge loaded; the player activity reaches it through emitProgress.
   private static VideoPlayerPlugin instance;

   @Override
   public void load() {
      // Without this, emitProgress has no target and drops every event.
      instance = this;
   }

   @PluginMethod
   public void play(PluginCall call) {
      Intent intent = new Intent(getContext(), NativeVideoPlayerActivity.class);
      intent.putExtra(NativeVideoPlayerActivity.EXTRA_URL, call.getString("url"));
      // The name must match the @ActivityCallback method; Capacitor keeps the call open and routes
      // the activity's result there.
      startActivityForResult(call, intent, "playerResult");
   }

   @ActivityCallback
   private void playerResult(PluginCall call, ActivityResult result) {
      Intent data = result.getData();
      // The player sets no result when it finishes without a url.
      if (result.getResultCode() != Activity.RESULT_OK || data == null) {
         call.reject("The player closed without a result");
         return;
      }
      JSObject ret = new JSObject();
      // A missing extra reads as 0 rather than failing the call.
      ret.put("currentTime", data.getDoubleExtra(NativeVideoPlayerActivity.EXTRA_CURRENT_TIME, 0));
      ret.put("duration", data.getDoubleExtra(NativeVideoPlayerActivity.EXTRA_DURATION, 0));
      call.resolve(ret);
   }

   static void emitProgress(double currentTime, double duration) {
      // Progress sent before the bridge has loaded the plugin is dropped silently.
      if (instance == null) return;
      JSObject data = new JSObject();
      data.put("currentTime", currentTime);
      data.put("duration", duration);
      instance.notifyListeners("progress", data);
   }
}

/*
 * Wraps a real MainActivity for tests: call posts a numbered bridge message, lastReply drains the
 * loopers and parses the last script the bridge evaluated, advance moves simulated time on, and
 * startPlayer with returnFrom stand in for Android's activity-result loop. startPlayer must run
 * before returnFrom, because it stores the started intent that the result is matched to.
 */
package shop.steamverde;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.getcapacitor.MessageHandler;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/**
 * Launches MainActivity under Robolectric and talks to its bridge as the web page does: JSON
 * messages posted to the "androidBridge" interface, replies read from window.Capacitor.fromNative.
 */
class Page {
   final MainActivity activity;
   final WebView webView;
   /**
    * Incremented before each message, so the first call gets callbackId 1, and a listener keeps
    * replying under its call's id.
    */
   private int callbackId;
   private IntentForResult started;

   Page() {
      // The bridge reads the WebView's major version; Robolectric reports no WebView package.
      PackageInfo webViewPackage = new PackageInfo();
      webViewPackage.packageName = "com.google.android.webview";
      webViewPackage.versionName = "120.0.0.0";
      // This must come before building the activity, because the bridge reads the version during
      // setup.
      ShadowWebView.setCurrentWebViewPackage(webViewPackage);
      activity = Robolectric.buildActivity(MainActivity.class).setup().get();
      webView = activity.getBridge().getWebView();
   }

   /** Posts pluginId.methodName(options) and returns the reply it has received so far. */
   JSONObject call(String pluginId, String methodName, String options) throws Exception {
      MessageHandler handler = (MessageHandler) shadowOf(webView).getJavascriptInterface("androidBridge");
      // options is spliced in as it is, so it must already be JSON object text.
      handler.postMessage("{\"type\":\"message\",\"callbackId\":\"" + ++callbackId + "\",\"pluginId\":\"" + pluginId
            + "\",\"methodName\":\"" + methodName + "\",\"options\":" + options + "}");
      return lastReply();
   }

   /** Runs what the plugins' and the player's threads and then the main thread have queued; returns the last reply. */
   JSONObject lastReply() throws Exception {
      for (Looper looper : ShadowLooper.getAllLoopers()) {
         // Background loopers run first, so replies they post to the main thread are handled in
         // the same pass.
         if (looper != Looper.getMainLooper()) shadowOf(looper).idle();
      }
      shadowOf(Looper.getMainLooper()).idle();
      String script = shadowOf(webView).getLastEvaluatedJavascript();
      // Null only before any script has run; after that, an old reply comes back again if nothing
      // new arrived.
      if (script == null) return null;
      // The reply is the JSON argument of the evaluated call: fromNative({...}) yields {...}.
      return new JSONObject(script.substring(script.indexOf('(') + 1, script.lastIndexOf(')')));
   }

   /**
    * Moves the clock on by up to millis, until done, in the 10 ms steps that the player's thread
    * works in, letting each thread catch up (and the player's loader run) after every step.
    */
   void advance(long millis, BooleanSupplier done) throws Exception {
      // 2000 ms gives at most 200 steps; done is checked before every step and can end the loop
      // early.
      for (long time = 0; time < millis && !done.getAsBoolean(); time += 10) {
         // A real sleep lets threads outside the loopers make progress between simulated steps.
         Thread.sleep(1);
         shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
         lastReply();
      }
   }

   /** Builds the player activity that a plugin asked Android to start. */
   ActivityController<NativeVideoPlayerActivity> startPlayer() {
      started = shadowOf(activity).getNextStartedActivityForResult();
      return Robolectric.buildActivity(NativeVideoPlayerActivity.class, started.intent).setup();
   }

   /** Hands the finished player's result back to MainActivity, as Android does; returns the reply. */
   JSONObject returnFrom(Activity player) throws Exception {
      shadowOf(activity).receiveResult(started.intent, shadowOf(player).getResultCode(), shadowOf(player).getResultIntent());
      return lastReply();
   }

   static String media(String name) {
      // Resolved against the working directory, so the tests must run from the module root.
      return Uri.fromFile(new File("src/test/resources", name).getAbsoluteFile()).toString();
   }
}

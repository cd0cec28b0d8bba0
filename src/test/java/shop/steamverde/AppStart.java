/*
 * A manual run, not an assertion: it prints which classes back the two plugins, the page the
 * WebView loaded and the isTv reply. Given -Durl, it subscribes to progress, plays that media,
 * prints the latest reply every two seconds of simulated time, and finally prints what play
 * resolved with.
 */
package shop.steamverde;

import static org.robolectric.Shadows.shadowOf;

import com.getcapacitor.Bridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app under Robolectric and calls its plugins as the page would:
 * mvn test -Dtest=AppStart [-Durl=media url]
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

   @Test
   public void start() throws Exception {
      Page page = new Page();
      Bridge bridge = page.activity.getBridge();
      for (String pluginId : new String[] {"DeviceInfo", "VideoPlayer"}) {
         System.out.println("plugin " + pluginId + ": " + bridge.getPlugin(pluginId).getInstance().getClass().getName());
      }
      System.out.println("loaded " + shadowOf(page.webView).getLastLoadedUrl());
      System.out.println("DeviceInfo.isTv -> " + page.call("DeviceInfo", "isTv", "{}"));

      String url = System.getProperty("url");
      if (url == null) return;
      // Subscribing first means progress events show up as replies to this call.
      page.call("VideoPlayer", "addListener", "{\"eventName\":\"progress\"}");
      page.call("VideoPlayer", "play", "{\"url\":\"" + url + "\"}");
      ActivityController<NativeVideoPlayerActivity> player = page.startPlayer();
      System.out.println("progress -> " + page.lastReply());
      // Only the player finishing on its own ends the loop, so media that never ends keeps it
      // running.
      while (!player.get().isFinishing()) {
         page.advance(2000, () -> false);
         System.out.println("progress -> " + page.lastReply());
      }
      System.out.println("VideoPlayer.play -> " + page.returnFrom(player.get()));
   }
}

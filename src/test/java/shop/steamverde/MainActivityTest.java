/*
 * Checks that MainActivity registers both plugins with its bridge, and that DeviceInfo.isTv turns
 * true for each of three separate signals, faking the device through Robolectric shadows.
 */
package shop.steamverde;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.UiModeManager;
import android.content.res.Configuration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

   @Test
   public void startBuildsTheBridgeWithBothPlugins() {
      Page page = new Page();
      assertNotNull(page.activity.getBridge().getPlugin("DeviceInfo"));
      assertNotNull(page.activity.getBridge().getPlugin("VideoPlayer"));
   }

   @Test
   public void isTvFollowsUiModeFireTvFeatureAndAmazonModel() throws Exception {
      Page page = new Page();
      // Starting from a plain phone gives every later case a false baseline to flip.
      ShadowBuild.setManufacturer("Google");
      ShadowBuild.setModel("Pixel 8");
      JSONObject phone = isTv(page);
      assertFalse(phone.getBoolean("isTv"));
      assertEquals("Pixel 8", phone.getString("model"));

      UiModeManager uiModeManager = page.activity.getSystemService(UiModeManager.class);
      shadowOf(uiModeManager).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
      JSONObject television = isTv(page);
      assertTrue(television.getBoolean("isTv"));
      // 4 is Configuration.UI_MODE_TYPE_TELEVISION, reported back as the raw mode type.
      assertEquals(4, television.getInt("uiModeType"));
      // Each signal is reset after its check so that the next case tests one signal alone.
      shadowOf(uiModeManager).setCurrentModeType(Configuration.UI_MODE_TYPE_NORMAL);

      shadowOf(page.activity.getPackageManager()).setSystemFeature("amazon.hardware.fire_tv", true);
      JSONObject feature = isTv(page);
      assertTrue(feature.getBoolean("isTv"));
      assertTrue(feature.getBoolean("hasFireTvFeature"));
      shadowOf(page.activity.getPackageManager()).setSystemFeature("amazon.hardware.fire_tv", false);

      ShadowBuild.setManufacturer("Amazon");
      ShadowBuild.setModel("AFTMM");
      assertTrue(isTv(page).getBoolean("isTv"));
      // The same manufacturer with another model gives false, so the manufacturer alone does not
      // decide.
      ShadowBuild.setModel("KFTRWI");
      assertFalse(isTv(page).getBoolean("isTv"));
   }

   /**
    * Fails the test if the bridge rejected the call; otherwise returns only the data the plugin
    * resolved with.
    */
   private static JSONObject isTv(Page page) throws Exception {
      JSONObject reply = page.call("DeviceInfo", "isTv", "{}");
      assertTrue(reply.getBoolean("success"));
      return reply.getJSONObject("data");
   }
}

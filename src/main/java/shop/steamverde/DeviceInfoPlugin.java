/*
 * Gives a Capacitor plugin named DeviceInfo that tells the web layer whether the app runs on a
 * television-class device. It decides from the platform UI mode and, separately, from a system
 * feature flag or a manufacturer and model pattern, then returns the verdict together with those
 * raw inputs.
 */
package shop.steamverde;

import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.util.Locale;

@CapacitorPlugin(name = "DeviceInfo")
public class DeviceInfoPlugin extends Plugin {

   private static final String AMAZON_FIRE_TV_FEATURE = "amazon.hardware.fire_tv";

   @PluginMethod
   public void isTv(PluginCall call) {
      UiModeManager uiModeManager = (UiModeManager) getContext().getSystemService(Context.UI_MODE_SERVICE);
      // With no UI mode service the type becomes -1, which never equals the television constant,
      // so that signal reads false and -1 is still reported.
      int uiModeType = uiModeManager != null ? uiModeManager.getCurrentModeType() : -1;
      boolean androidTv = uiModeType == Configuration.UI_MODE_TYPE_TELEVISION;
      PackageManager packageManager = getContext().getPackageManager();
      boolean hasFireTvFeature = packageManager != null && packageManager.hasSystemFeature(AMAZON_FIRE_TV_FEATURE);
      // The model is upper-cased with Locale.ROOT so the prefix test does not change with the
      // device language.
      boolean looksLikeFireTv = "Amazon".equalsIgnoreCase(Build.MANUFACTURER)
            && Build.MODEL != null
            && Build.MODEL.toUpperCase(Locale.ROOT).startsWith("AFT");
      boolean fireTv = hasFireTvFeature || looksLikeFireTv;

      JSObject ret = new JSObject();
      // Either signal alone makes isTv true; the raw fields let the caller see which one decided.
      ret.put("isTv", androidTv || fireTv);
      ret.put("uiModeType", uiModeType);
      ret.put("hasFireTvFeature", hasFireTvFeature);
      ret.put("manufacturer", Build.MANUFACTURER);
      ret.put("model", Build.MODEL);
      call.resolve(ret);
   }
}

/*
 * Hosts the Capacitor web bridge with the app's video and device plugins available to JavaScript.
 */
package shop.steamverde;

import android.os.Bundle;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {
   @Override
   public void onCreate(Bundle savedInstanceState) {
      // Registered before super.onCreate, which builds the bridge.
      registerPlugin(VideoPlayerPlugin.class);
      registerPlugin(DeviceInfoPlugin.class);
      super.onCreate(savedInstanceState);
   }
}

/*
 * Receives the result of resolving the matched service. On success with the expected name it
 * stores the resolved info in serviceHelper.cache, which onServiceLost clears when that name
 * disappears. A failure only logs the error code.
 */
package app.net;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.util.Log;

public final class ServiceResolveListener implements NsdManager.ResolveListener
{

  public final ServiceHelper serviceHelper;

  public ServiceResolveListener(ServiceHelper serviceHelper) { this.serviceHelper = serviceHelper; }

  @Override
  public final void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
    // Called when the resolve fails. Use the error code to debug.
    Log.e("FPse64", "Resolve failed" + errorCode);
  }

  @Override
  public final void onServiceResolved(NsdServiceInfo serviceInfo) {
    Log.e("FPse64", "Resolve Succeeded. " + serviceInfo);
    // Any other name leaves the cache unchanged.
    if (serviceInfo.getServiceName().equals("FPse64")) {
      Log.d("FPse64", "Same IP.");
      serviceHelper.cache = serviceInfo;
    }
  }
}

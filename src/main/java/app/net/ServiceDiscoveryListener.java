/*
 * Handles network service discovery callbacks for the helper built around the NsdManager. A found
 * service of the HTTP over TCP type with the expected name is resolved through
 * serviceHelper.target, with serviceHelper.context as the resolve listener. Losing that service
 * clears serviceHelper.cache. The other callbacks only log.
 */
package app.net;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.util.Log;

public final class ServiceDiscoveryListener implements NsdManager.DiscoveryListener
{
  public final ServiceHelper serviceHelper;
  
  public ServiceDiscoveryListener(ServiceHelper serviceHelper) { this.serviceHelper = serviceHelper; }
  
  @Override
  public final void onDiscoveryStarted(String s) { Log.d("FPse64", "Service discovery started");  }
	
  @Override
  public final void onServiceFound(NsdServiceInfo service)
  {
    Log.d("FPse64", "Service discovery success" + service);
    // Only the exact type string "_http._tcp." is accepted, trailing dot included; any other type
    // is only logged.
    if (!service.getServiceType().equals("_http._tcp.")) Log.d("FPse64", "Unknown Service Type: " + service.getServiceType());
		else
		{
		  String name = service.getServiceName();
		  // The name must match exactly. A name that merely contains it leads to no resolve.
		  if (name.equals("FPse64"))
		  {
		    Log.d("FPse64", "Same machine: FPse64");
		    ((NsdManager) serviceHelper.target).resolveService(service, (ServiceResolveListener) serviceHelper.context);
		  }
		  else
		    service.getServiceName().contains("FPse64");
		}
  }
	
  @Override
  public final void onServiceLost(NsdServiceInfo service)
  {
    Log.e("FPse64", "service lost" + service);

    // The system reports a loss with a new info object, so the cached service is matched by name.
    if (serviceHelper.cache != null && ((NsdServiceInfo) serviceHelper.cache).getServiceName().equals(service.getServiceName()))
      serviceHelper.cache = null;
  }
	
  @Override
  public final void onDiscoveryStopped(String serviceType) { Log.i("FPse64", "Discovery stopped: " + serviceType); }
	
  @Override
  public final void onStartDiscoveryFailed(String serviceType, int errorCode)
  {
    // Start and stop failures are only logged; discovery is not retried here.
    Log.e("FPse64", "Discovery failed: Error code:" + errorCode);
  }
	
  @Override
  public final void onStopDiscoveryFailed(String serviceType, int errorCode)
  {
    Log.e("FPse64", "Discovery failed: Error code:" + errorCode);
  }
}

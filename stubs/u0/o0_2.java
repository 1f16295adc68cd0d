// Stand-in for the snap helper's scroll listener: holds the helper that it reports to.
package u0;

import app.net.ServiceHelper;

public class o0_2 {
    public final ServiceHelper helper;

    public o0_2(ServiceHelper helper) {
        this.helper = helper;
    }
}

// Part of the Robolectric host, not of the app: the Application that robolectric.properties names.
// Robolectric leaves the native library folder unset, so SoLoader is put in test mode before the
// app's own onCreate initialises Fresco; the routing to the stand-in servers is installed too.
// Each test gets a new Application but keeps the loaded classes, and with them the app's
// process-wide singletons and flags: they are reset first, as a new process would have them, and
// HostRunner starts counting the work the app starts.
package standin;

import android.support.v4.content.LocalBroadcastManager;

import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.ads.AdConfigCache;
import com.d6.lib.ads.AdImpressionLogger;
import com.d6.lib.coupons.CouponCache;
import com.d6.lib.services.DataCache;
import com.d6.lib.services.DataService;
import com.d6.lib.services.DataServiceHelper;
import com.d6.lib.services.InstallationServiceHelper;
import com.d6.lib.utils.D6Util;
import com.d6.lib.utils.SharedPreferencesManager;
import com.facebook.soloader.SoLoader;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class HostApplication extends D6CommunicatorApplication {

    private static final Class<?>[] PROCESS_STATE = {
            AdConfigCache.class, AdImpressionLogger.class, CouponCache.class, DataCache.class,
            DataService.class, DataServiceHelper.class, InstallationServiceHelper.class, D6Util.class,
            SharedPreferencesManager.class, LocalBroadcastManager.class};

    @Override
    public void onCreate() {
        resetProcessState();
        SoLoader.setInTestMode();
        HostRouting.install();
        super.onCreate();
        HostRunner.track(getRequestQueue());
    }

    private static void resetProcessState() {
        try {
            for (Class<?> type : PROCESS_STATE) {
                for (Field field : type.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (!Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers)) {
                        continue;
                    }
                    field.setAccessible(true);
                    if (field.getType() == boolean.class) {
                        field.setBoolean(null, false);
                    } else if (field.getType() == type) {
                        field.set(null, newInstanceOrNull(type));
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The singletons made when their class loads get a new instance; the others start unmade. */
    private static Object newInstanceOrNull(Class<?> type) throws ReflectiveOperationException {
        if (type != AdConfigCache.class && type != CouponCache.class) {
            return null;
        }
        Constructor<?> constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }
}

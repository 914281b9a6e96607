// Stand-in for the EmTracker analytics SDK (not served here): logs each screen it is told of.
package em.app.tracker;

import android.content.Context;
import android.util.Log;

public class EmTracker {

    private final String screen;

    private EmTracker(String screen) {
        this.screen = screen;
    }

    public static EmTracker getInstance(Context context, String organisation, String app, String screen,
                                        String appKey, boolean debug) {
        return new EmTracker(app + "/" + screen);
    }

    public EmTracker getTracker() {
        Log.i("EmTracker", "screen " + screen);
        return this;
    }
}

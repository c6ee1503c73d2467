package y0;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the push library's app: f initialises it once from the context, b lists the
 * initialised apps and c returns the default one.
 */
public class f_2 {
    private static final List<f_2> apps = new ArrayList<>();

    public final Context context;

    private f_2(Context context) {
        this.context = context;
    }

    public static synchronized List<f_2> b() {
        return new ArrayList<>(apps);
    }

    public static synchronized f_2 f(Context context) {
        if (apps.isEmpty()) apps.add(new f_2(context.getApplicationContext()));
        return apps.get(0);
    }

    public static synchronized f_2 c() {
        if (apps.isEmpty()) throw new IllegalStateException("No app initialised");
        return apps.get(0);
    }
}

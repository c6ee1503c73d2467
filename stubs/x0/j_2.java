package x0;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/** Stand-in for the task library's executors: a runs its work on the main thread. */
public class j_2 {
    public static final Executor a = command -> new Handler(Looper.getMainLooper()).post(command);
}

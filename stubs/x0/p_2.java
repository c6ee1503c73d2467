package x0;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

/**
 * Stand-in for the task library's task: c calls the listener on the executor once the task is
 * complete, at once when it already is.
 */
public class p_2 {
    private final List<Runnable> waiting = new ArrayList<>();
    private boolean complete;
    private Object result;
    private Exception exception;

    public synchronized void c(Executor executor, Consumer<p_2> listener) {
        Runnable call = () -> executor.execute(() -> listener.accept(this));
        if (complete) call.run();
        else waiting.add(call);
    }

    synchronized void complete(Object result, Exception exception) {
        this.result = result;
        this.exception = exception;
        complete = true;
        for (Runnable call : waiting) call.run();
        waiting.clear();
    }

    public synchronized boolean isSuccessful() {
        return complete && exception == null;
    }

    public synchronized Object getResult() {
        return result;
    }
}

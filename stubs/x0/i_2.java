package x0;

/** Stand-in for the task library's completion source: completes its task a. */
public class i_2 {
    public final p_2 a = new p_2();

    public void setResult(Object result) {
        a.complete(result, null);
    }

    public void setException(Exception exception) {
        a.complete(null, exception);
    }
}

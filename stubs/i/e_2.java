package i;

import java.util.HashMap;

/** Stand-in for the push library's data map: a plain JDK map of data keys to values. */
public class e_2 extends HashMap<String, String> {

    public e_2(int capacity) {
        super(capacity);
    }
}

package T0;

import android.os.Bundle;

import androidx.collection.ArrayMap;

/** Stand-in for the push library's message: the raw extras a and the data map b, built once. */
public class u_2 {
    public final Bundle a;
    public ArrayMap<String, String> b;

    public u_2(Bundle a) {
        this.a = a;
    }
}

/*
 * Stand-in for androidx.multidex.MultiDex (Google's Maven repository, not reachable here). From API 21
 * on the platform loads every dex file itself, so install has nothing to do.
 */
package androidx.multidex;

import android.content.Context;

public final class MultiDex {
    public static void install(Context context) {
    }
}

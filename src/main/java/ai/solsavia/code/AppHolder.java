/*
 * Global mutable slot for the Application, held softly so the garbage collector may clear it.
 */
package ai.solsavia.code;

import android.app.Application;

import java.lang.ref.SoftReference;

public final class AppHolder {

    public static SoftReference<Application> applicationRef;
}

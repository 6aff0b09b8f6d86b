package sun.misc;

/**
 * Stand-in for the JDK 8 class sun.misc.Cleaner, which android-all's AutofillManager names in its
 * members and neither android-all nor JDK 17 holds. Only its name is read: the build compiles it
 * into target/android.jar, and no code uses it.
 */
public class Cleaner {
}

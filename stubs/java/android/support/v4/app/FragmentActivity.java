/*
 * Stand-in for the old support library's android.support.v4.app.FragmentActivity. Glide 3.x's API names
 * it (Glide.with overloads, instanceof checks); the app's activities are androidx ones, so nothing is
 * ever of this type. Empty: it only lets those overloads and checks resolve (an Activity, as Glide's
 * bytecode passes it where an Activity goes).
 */
package android.support.v4.app;

public class FragmentActivity extends android.app.Activity {
}

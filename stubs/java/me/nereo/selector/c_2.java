// Stand-in for the multi-image selector's builder (obfuscated `c_2`): starts SelectorActivity,
// which hands on to the system picker and returns the chosen paths under EXTRA_RESULT.
package me.nereo.selector;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

public class c_2 {
    /** The result extra: an ArrayList<String> of image file paths. */
    public static final String EXTRA_RESULT = "select_result";

    /** Messages of the running selection (a string resource id to show). */
    public interface a_2 {
        void eD(int resId);
    }

    static a_2 callback;

    private int count = 9;
    private boolean multi;
    private ArrayList<String> origin;

    public static c_2 SW() {
        return new c_2();
    }

    /** Show a camera entry; the system picker offers none, so this changes nothing here. */
    public c_2 cc(boolean showCamera) {
        return this;
    }

    public c_2 a(a_2 callback) {
        c_2.callback = callback;
        return this;
    }

    /** The most images the result may hold. */
    public c_2 ie(int count) {
        this.count = count;
        return this;
    }

    /** Multiple choice: the result is the origin list with the new picks added. */
    public c_2 SY() {
        multi = true;
        return this;
    }

    /** The paths already chosen. */
    public c_2 c(ArrayList<String> origin) {
        this.origin = origin;
        return this;
    }

    public void h(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, SelectorActivity.class)
                .putExtra(SelectorActivity.EXTRA_COUNT, count)
                .putExtra(SelectorActivity.EXTRA_MULTI, multi)
                .putStringArrayListExtra(SelectorActivity.EXTRA_ORIGIN, origin);
        activity.startActivityForResult(intent, requestCode);
    }
}

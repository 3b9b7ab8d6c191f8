/*
 * Calls View.postOnAnimation, available from Jelly Bean, to run r on the next animation frame.
 */
package com.dorraria.paipaiyi.customs.photoview;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN) public class SDK16 {

    public static void postOnAnimation(View view, Runnable r) {
        view.postOnAnimation(r);
    }
}

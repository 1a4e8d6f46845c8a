/*
 * Stand-in for the InMobi ad SDK's web-view ad activity: holds the web view the back button
 * navigates (l) and the closing hook (access$29600) that BackTouchListener runs before finish.
 */
package com.inmobi.ads.rendering;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class InMobiAdActivity extends Activity {

    public WebView l;
    /** Set when the closing hook has run. */
    public boolean closing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        l = new WebView(this);
        setContentView(l);
    }

    static void access$29600(InMobiAdActivity activity) {
        activity.closing = true;
    }
}

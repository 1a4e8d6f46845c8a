package com.inmobi.ads.rendering;

import android.view.MotionEvent;
import android.view.View;

/* Back button: goes back in the embedded web view, or closes the activity when there is no history. */
final class BackTouchListener implements View.OnTouchListener {
  final InMobiAdActivity activity;

  BackTouchListener(InMobiAdActivity inMobiAdActivity)
  {
    activity = inMobiAdActivity;
  }

  @Override
  public final boolean onTouch(View view, MotionEvent event) {
    // Action 1 is ACTION_UP, so navigation runs only on release; action 0 below is ACTION_DOWN.
    if (event.getAction() == 1) {
      view.setBackgroundColor(-7829368);
      if (activity.l.canGoBack()) {
        activity.l.goBack();
      } else {
        InMobiAdActivity.access$29600(activity);
        activity.finish();
      }
    }

    if (event.getAction() == 0) {
      view.setBackgroundColor(-16711681);
    }
    // Consuming every event ensures ACTION_UP reaches this listener after ACTION_DOWN.
    return true;
  }
}

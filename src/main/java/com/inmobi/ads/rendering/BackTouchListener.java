package com.inmobi.ads.rendering;

import android.graphics.Color;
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
    // Navigation runs only on release.
    if (event.getAction() == MotionEvent.ACTION_UP) {
      view.setBackgroundColor(Color.GRAY);
      if (activity.l.canGoBack()) {
        activity.l.goBack();
      } else {
        InMobiAdActivity.access$29600(activity);
        activity.finish();
      }
    }

    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      view.setBackgroundColor(Color.CYAN);
    }
    // Consuming every event ensures ACTION_UP reaches this listener after ACTION_DOWN.
    return true;
  }
}

/*
 * No-argument callback; DayActivity's fragments register one to show or hide their page's floating
 * button.
 */
package com.example.android.listviewdragginganimation;

public interface ScrollListener {
    public void onScrollCalled();
}

/*
 * Shows a caller-supplied View as a Presentation on a second display. init() stores a display that
 * every later newInstance() call uses. newInstance() builds a fresh instance each time and keeps
 * the latest in a static field, which release() then cancels. Call setView() before the dialog is
 * created, because onCreate() sets the content only once.
 */
package com.draritix.net.link.mirror.presentation;

import android.app.Presentation;
import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Bundle;
import android.view.Display;
import android.view.View;

public class MyPresentation extends Presentation {

    /**
     * Holds only the most recently built instance, so release() cannot reach earlier ones.
     */
    private static MyPresentation myPresentation;
    private static Display mDisplay;
    private Context context;
    private View view;

    private MyPresentation(Context outerContext, Display display) {
        super(outerContext, display);
    }


    public static MyPresentation newInstance(Context context) {
        if (mDisplay == null) {
            // No display set through init(): fall back to the first display the system reports
            DisplayManager mDisplayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
            Display[] presentationDisplays = mDisplayManager.getDisplays();
            Display display = presentationDisplays[0];
            myPresentation = new MyPresentation(context, display);
        } else {
            myPresentation = new MyPresentation(context, mDisplay);
        }
        return myPresentation;
    }


    public static void init(Display display) {
        mDisplay = display;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no view set, the presentation shows no content.
        if (view != null) {
            setContentView(view);
        }
    }

    public static void release() {
        if (myPresentation != null) {
            myPresentation.cancel();
        }
    }


    public MyPresentation setView(View view) {
        this.view = view;
        return this;
    }

}

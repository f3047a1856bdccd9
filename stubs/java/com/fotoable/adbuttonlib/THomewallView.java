/*
 * Stand-in for the vendor's ad wall view, which is not rebuilt: the app only names the type.
 */
package com.fotoable.adbuttonlib;

import android.content.Context;
import android.widget.FrameLayout;

public class THomewallView extends FrameLayout {

    public THomewallView(Context context) {
        super(context);
    }
}

/*
 * A plain LinearLayout subclass that adds no behaviour of its own.
 */
package org.telegram.ui.Components;

import android.content.Context;
import android.widget.LinearLayout;

public class CicleView extends LinearLayout {

    public CicleView(Context context) {
        super(context);
    }
}

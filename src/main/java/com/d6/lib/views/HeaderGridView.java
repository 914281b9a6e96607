/*
 * A GridView that adds no behaviour; each constructor passes its arguments straight to GridView's,
 * so it can be built in code or inflated from layout XML.
 */
package com.d6.lib.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class HeaderGridView extends GridView {

    public HeaderGridView(Context context) {
        super(context);
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}

// Stand-in for the ExpandableLayout library (not served by any registry here): a vertical
// LinearLayout whose first child is the header, always shown; tapping it toggles. The other
// children are the content, hidden while collapsed. It starts collapsed.
package com.silencedut.expandablelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class ExpandableLayout extends LinearLayout {
    private boolean expanded;

    public ExpandableLayout(Context context) {
        this(context, null);
    }

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            getChildAt(0).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (expanded) collapse(); else expand();
                }
            });
        }
        showContent();
    }

    public void expand() {
        expanded = true;
        showContent();
    }

    public void collapse() {
        expanded = false;
        showContent();
    }

    private void showContent() {
        for (int i = 1; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(expanded ? VISIBLE : GONE);
        }
    }
}

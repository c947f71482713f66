// Stand-in for the ShowcaseView library's ShowcaseViews (not served here): shows the added items one
// after another, in the order added, each as a ShowcaseView over the activity's window. Each tap
// dismisses the current one and calls onShowCaseAcknowledged; after the last, onFinish() once.
package com.espian.showcaseview;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class ShowcaseViews {

    public interface OnShowcaseAcknowledged {
        void onShowCaseAcknowledged(ShowcaseView showcaseView);

        void onFinish();
    }

    public static class ItemViewProperties {
        final int viewId;
        final int titleResId;
        final int messageResId;
        final float scale;

        public ItemViewProperties(int viewId, int titleResId, int messageResId, float scale) {
            this.viewId = viewId;
            this.titleResId = titleResId;
            this.messageResId = messageResId;
            this.scale = scale;
        }
    }

    private final Activity activity;
    private final OnShowcaseAcknowledged listener;
    private final List<ItemViewProperties> items = new ArrayList<ItemViewProperties>();

    public ShowcaseViews(Activity activity, OnShowcaseAcknowledged listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public ShowcaseViews addView(ItemViewProperties properties) {
        items.add(properties);
        return this;
    }

    public void show() {
        if (items.isEmpty()) {
            listener.onFinish();
            return;
        }
        ItemViewProperties item = items.remove(0);
        final ShowcaseView showcaseView = new ShowcaseView(activity, activity.findViewById(item.viewId),
                activity.getString(item.titleResId), activity.getString(item.messageResId), item.scale);
        showcaseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ViewGroup) showcaseView.getParent()).removeView(showcaseView);
                listener.onShowCaseAcknowledged(showcaseView);
                show();
            }
        });
        activity.addContentView(showcaseView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }
}

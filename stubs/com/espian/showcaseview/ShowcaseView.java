// Stand-in for the ShowcaseView library (its legacy com.espian.showcaseview package is not served
// here): an overlay over the whole window that rings the target view and shows a title and a
// description; a tap anywhere dismisses it.
package com.espian.showcaseview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ShowcaseView extends FrameLayout {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final View target;
    private final float scale;

    ShowcaseView(Activity activity, View target, String title, String description, float scale) {
        super(activity);
        this.target = target;
        this.scale = scale;
        setWillNotDraw(false);
        setBackgroundColor(0xCC000000);
        setClickable(true);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
        ringPaint.setColor(Color.WHITE);

        LinearLayout texts = new LinearLayout(activity);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = (int) (24 * getResources().getDisplayMetrics().density);
        texts.setPadding(pad, pad, pad, pad);
        texts.addView(text(activity, title, 22));
        texts.addView(text(activity, description, 16));
        addView(texts, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    private static TextView text(Context context, String s, int sp) {
        TextView tv = new TextView(context);
        tv.setText(s);
        tv.setTextSize(sp);
        tv.setTextColor(Color.WHITE);
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        return tv;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (target == null || target.getWidth() == 0) {
            return;
        }
        int[] mine = new int[2];
        int[] its = new int[2];
        getLocationInWindow(mine);
        target.getLocationInWindow(its);
        float cx = its[0] - mine[0] + target.getWidth() / 2f;
        float cy = its[1] - mine[1] + target.getHeight() / 2f;
        float radius = 94 * getResources().getDisplayMetrics().density * scale;
        canvas.drawCircle(cx, cy, radius, ringPaint);
    }
}

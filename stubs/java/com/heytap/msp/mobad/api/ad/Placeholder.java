/*
 * Part of the ad SDK stand-in (com.heytap.msp.mobad): the ad service is not rebuilt, so every ad is
 * a plain placeholder, a solid shape with the word AD; answers arrive on the main looper.
 */
package com.heytap.msp.mobad.api.ad;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

final class Placeholder {
    static final Handler MAIN = new Handler(Looper.getMainLooper());
    static final String NO_POSITION = "no ad position id";

    private Placeholder() {
    }

    /** The word AD on a solid shape of this colour; with a close button when close is given. */
    static View view(Context context, int colour, View.OnClickListener close) {
        TextView ad = new TextView(context);
        ad.setText("AD");
        ad.setTextSize(32);
        ad.setTextColor(Color.WHITE);
        ad.setGravity(Gravity.CENTER);
        ad.setBackgroundColor(colour);
        if (close == null) return ad;
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setBackgroundColor(colour);
        Button button = new Button(context);
        button.setText("关闭");
        button.setOnClickListener(close);
        box.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 0));
        ((LinearLayout.LayoutParams) button.getLayoutParams()).gravity = Gravity.END;
        box.addView(ad, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return box;
    }

    static void remove(View view) {
        if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
    }
}

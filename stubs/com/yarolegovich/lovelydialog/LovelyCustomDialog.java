package com.yarolegovich.lovelydialog;

import android.app.Dialog;
import android.content.Context;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Small replacement for the dialog library (not served here), built in code: a top band in the
 * given colour holding the icon and the title, the given layout below it, and a listener for each
 * view id given.
 */
public class LovelyCustomDialog {
    private final Context context;
    private final LinearLayout topBand;
    private final ImageView icon;
    private final TextView title;
    private final LinearLayout content;
    private final SparseArray<View.OnClickListener> listeners = new SparseArray<>();

    public LovelyCustomDialog(Context context) {
        this.context = context;
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        topBand = new LinearLayout(context);
        topBand.setGravity(Gravity.CENTER_VERTICAL);
        topBand.setPadding(padding, padding, padding, padding);
        icon = new ImageView(context);
        topBand.addView(icon, new LinearLayout.LayoutParams(padding * 3, padding * 3));
        title = new TextView(context);
        title.setPadding(padding, 0, 0, 0);
        title.setTextSize(20);
        topBand.addView(title);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(topBand);
    }

    public LovelyCustomDialog setView(int layoutRes) {
        LayoutInflater.from(context).inflate(layoutRes, content);
        return this;
    }

    public LovelyCustomDialog setTopColorRes(int colorRes) {
        topBand.setBackgroundColor(context.getResources().getColor(colorRes));
        return this;
    }

    public LovelyCustomDialog setTitle(CharSequence text) {
        title.setText(text);
        return this;
    }

    public LovelyCustomDialog setIcon(int drawableRes) {
        icon.setImageResource(drawableRes);
        return this;
    }

    public LovelyCustomDialog setListener(int viewId, View.OnClickListener listener) {
        listeners.put(viewId, listener);
        return this;
    }

    public Dialog show() {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(content);
        for (int i = 0; i < listeners.size(); i++) {
            content.findViewById(listeners.keyAt(i)).setOnClickListener(listeners.valueAt(i));
        }
        dialog.show();
        return dialog;
    }
}

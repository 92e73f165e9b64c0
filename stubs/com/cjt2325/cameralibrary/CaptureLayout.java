// Stand-in for the CameraLibrary fork (com.cjt2325.cameralibrary, not served here): the bar under the camera: the tip,
// the capture button (a tap takes a picture, a long press records a video) and the right icon.
// performConfirm and performCancel confirm or drop what was just taken.
package com.cjt2325.cameralibrary;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class CaptureLayout extends FrameLayout {
    private final JCameraView camera;
    private final TextView tip;
    private final ImageView rightIcon;

    CaptureLayout(Context context, JCameraView camera) {
        super(context);
        this.camera = camera;
        float density = getResources().getDisplayMetrics().density;

        tip = new TextView(context);
        tip.setTextColor(Color.WHITE);
        addView(tip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL));

        View button = new View(context);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(Color.WHITE);
        button.setBackground(circle);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CaptureLayout.this.camera.takePicture();
            }
        });
        button.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The whole video is made at once on the long press, while the library's button
                // records while held and stops on release.
                CaptureLayout.this.camera.recordVideo();
                return true;
            }
        });
        int size = (int) (72 * density);
        addView(button, new LayoutParams(size, size, Gravity.CENTER));

        rightIcon = new ImageView(context);
        int iconSize = (int) (40 * density);
        LayoutParams iconParams = new LayoutParams(iconSize, iconSize, Gravity.CENTER_VERTICAL | Gravity.END);
        iconParams.setMarginEnd((int) (32 * density));
        rightIcon.setBackgroundColor(Color.GRAY);
        addView(rightIcon, iconParams);
    }

    void setTip(String text) {
        tip.setText(text);
    }

    public ImageView getRightIcon() {
        return rightIcon;
    }

    public void performConfirm() {
        camera.confirm();
    }

    public void performCancel() {
        camera.cancel();
    }
}

/*
 * Shows a non-touchable popup of text beside an anchor view, placed by a position code, and can
 * close itself later through a handler message. The constructor inflates the layout and sets the
 * text. show sizes the arrow, sets up the PopupWindow, measures the content and works out screen
 * coordinates from the anchor's on-screen rectangle. Every position code inflates the same top
 * layout; only the placement differs.
 */
package com.jaltanex.celeb.utils;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jaltanex.celeb.R;

/**
 * Module to manage TooltipWindow that shows indication based on user action taken from sibling views
 */
public class TooltipWindow {

    public Context context;

    public LayoutInflater layoutInflater;

    public PopupWindow popupWindow;

    public View tooltipView;

    public TextView tooltipText;
    public ImageView navArrow;
    // 1 = left, 2 = right, 3 = top, 4 = bottom of the anchor
    public int position = 4;
    /**
     * Message 100, sent by show, dismisses the popup if it is still showing.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 100:
                    if(popupWindow != null && popupWindow.isShowing()){
                        popupWindow.dismiss();
                    }
                    break;
            }
        }
    };

    public TooltipWindow(Context context, int position, String content) {

        this.context = context;
        this.position = position;

        popupWindow = new PopupWindow(context);
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int layoutId = 0;
        // Case 3 and default share one branch, so every position code loads tooltip_top_layout.
        switch (position) {
            case 3:
            default:
                layoutId = R.layout.tooltip_top_layout;
                break;
        }

        tooltipView = layoutInflater.inflate(layoutId, null);
        tooltipText = (TextView) tooltipView.findViewById(R.id.tooltip_text);
        // The arrow view is resized by show when tooltipMargin is 2.
        navArrow = (ImageView) tooltipView.findViewById(R.id.tooltip_nav_up);
        tooltipText.setText(content);
    }

    /**
     * tooltipMargin 2 pins a 25dp arrow to the right with a 10 px right margin; other values keep
     * the layout's own arrow placement.
     */
    public void show(View anchor, final int tooltipMargin, boolean reverse) {
        // 25dp in pixels for the current density, for example 75 px at density 3.0.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, context.getResources().getDisplayMetrics());
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, context.getResources().getDisplayMetrics());
        switch (tooltipMargin) {
            case 2:
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
                layoutParams.gravity = Gravity.RIGHT;
                layoutParams.setMargins(0, 0, 10, 0);
                navArrow.setLayoutParams(layoutParams);
                break;
        }

        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        // Not touchable and not focusable, so touches and key input stay with the views
        // underneath.
        popupWindow.setTouchable(false);

        popupWindow.setFocusable(false);

        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setContentView(tooltipView);

        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // Anchor bounds in screen coordinates, which showAtLocation with NO_GRAVITY expects.
        Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1] + anchor.getHeight());

        tooltipView.measure(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);


        // The content is measured before showing so its size can be used for centring.
        int rootHeight = tooltipView.getMeasuredHeight();
        int rootWidth = tooltipView.getMeasuredWidth();

        int xPos = 0;
        int yPos = 0;
        // Position 4 with an anchor from y 200 to 300 gives yPos 300 - 50 + 10 = 260; with
        // rootWidth 81, xPos is centerX - 41. Position 3 sits one anchor height above the top;
        // position 1 sits left of the anchor with a 30 px gap.
        switch (position) {
            case 1:
                xPos = anchorRect.left - rootWidth - 30;
                yPos = anchorRect.top;
                break;
            case 2:
                xPos = anchorRect.right;
                yPos = anchorRect.top;
                break;
            case 3:
                xPos = anchorRect.centerX() - (rootWidth-rootWidth/2);
                yPos = anchorRect.top-anchorRect.height();
                break;
            case 4:
                xPos = anchorRect.centerX() - (rootWidth-rootWidth/2);
                yPos = anchorRect.bottom-anchorRect.height()/2 + 10;
                break;
        }
        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
        // reverse only controls whether the popup closes itself, 4000 ms later through message
        // 100.
        if(reverse){
            // delay to dismiss popup
            handler.sendEmptyMessageDelayed(100, 4000L);
        }
    }
}

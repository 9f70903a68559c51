/*
 * A ListView whose rows can be swiped left to slide child 0 of the touched row aside and reveal
 * child 1, such as a button. A touch-down records the start point and row and stretches child 0 to
 * screen width. Mostly horizontal moves shift child 0's left margin, and release snaps the row
 * fully open or back. The flags delIsor and ismove track an open row so the tap that closes it is
 * not reported as clickable. Each row must be a ViewGroup whose child 0 uses
 * LinearLayout.LayoutParams.
 */
package io.xlink.wifi.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;

public class MumelListview extends ListView {
    /**
     * downX and downY are the touch-down point, pmk is the screen width in pixels, and butXY is
     * the width of the touched row's child 1.
     */
    private  int downX,downY,pmk,butXY;
    private  ViewGroup listItem;
    private LinearLayout.LayoutParams  mlayoutParams;
    private boolean ismove = false;

    public MumelListview(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MumelListview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // 获取屏幕信息
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        pmk = dm.widthPixels;
    }

    /**
     * Set when a release leaves a row open, and cleared only by a later touch-down once ismove has
     * been reset.
     */
    private boolean delIsor;
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                actionDown(ev);
                break;
            case MotionEvent.ACTION_UP:
                upDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                return   stopDownMove(ev);
        }
        return super.onTouchEvent(ev);
    }
    private  void upDown(MotionEvent ev){
        if (listItem == null) return;
        // With butXY 200, a margin of -120 passes (120 >= 100) and snaps to -200, while -80
        // returns the row to 0.
        if(-mlayoutParams.leftMargin>=butXY/2){
            mlayoutParams.leftMargin =-butXY;
            delIsor=true;
            ismove=true;
        }else{
            turnToNormal_two();
        }
        listItem.getChildAt(0).setLayoutParams(mlayoutParams);
    }
    private boolean stopDownMove(MotionEvent ev){
        boolean b;
        int nowX = (int) ev.getX(), nowY = (int) ev.getY();
        int moveX =  Math.abs(nowX - downX), moveY = Math.abs(nowY - downY);
        // A mostly horizontal move is consumed here, and a mostly vertical one goes to normal
        // ListView scrolling.
        if(moveX>moveY){
            if(nowX<downX && pointToPosition(downX, downY) != INVALID_POSITION){

                    // The row moves at half the finger's speed: a 300 px drag gives -150, capped
                    // at -butXY.
                    int  wy  =(nowX - downX)/2;
                    if(-wy>butXY){wy=-butXY;}
                    mlayoutParams.leftMargin = wy;
                    listItem.getChildAt(0).setLayoutParams(mlayoutParams);

            }
            b = true;
        }else{
            b = super.onTouchEvent(ev);
        }
        return  b;
    }
    private  void   actionDown(MotionEvent ev){
        if (delIsor) {
            turnToNormal();
        }
        downX = (int) ev.getX();
        downY = (int) ev.getY();
        if (pointToPosition(downX, downY) == INVALID_POSITION) return;   //点在最后一项下方或分隔线上，没有可滑动的条目
        // Child views exist only for visible rows, so the adapter position is offset by the first
        // visible position.
        listItem = (ViewGroup) getChildAt(pointToPosition(downX, downY) - getFirstVisiblePosition());   //获取点击的子条目的view 从新布局
        butXY = listItem.getChildAt(1).getLayoutParams().width;
        mlayoutParams = (LinearLayout.LayoutParams) listItem.getChildAt(0).getLayoutParams();
        // A fixed width lets a negative margin push content off-screen instead of shrinking it.
        mlayoutParams.width = pmk;
        listItem.getChildAt(0).setLayoutParams(mlayoutParams);
    }
    public void turnToNormal() {

        mlayoutParams.leftMargin =0;
        listItem.getChildAt(0).setLayoutParams(mlayoutParams);
        // Right after a row opens, ismove is still true, so delIsor stays set through the next tap
        // and canClick stays false.
        if (ismove == false) {
            delIsor = false;
        }
    }
    public void turnToNormal_two() {
                mlayoutParams.leftMargin =0;
                listItem.getChildAt(0).setLayoutParams(mlayoutParams);
                // This consumes ismove once, so the second touch-down after opening clears
                // delIsor.
                if (ismove == true) {
                    ismove = false;
                } else {
                    delIsor = false;
                }

    }
    public boolean canClick(){
        if (delIsor == false) {
            return true;
        } else {
            return false;
        }
    }
}

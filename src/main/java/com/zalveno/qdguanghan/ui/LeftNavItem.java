/*
 * A focusable left-navigation row that shows a menu title and restyles itself on focus. Focus
 * changes and D-pad key presses are reported, with the row's position, to OnItemFocusListener.
 * rightPressed remembers a right key press, so the row keeps its highlighted look after focus
 * leaves to the right. applyStyle lets the owning list set the focused or selected look directly.
 */
package com.zalveno.qdguanghan.ui;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalveno.appbase.prj.Model;
import com.zalveno.appbase.prj.bmtv.model.GetMenuData;
import com.zalveno.playerbase.utils.Log;
import com.zalveno.qdguanghan.R;

public class LeftNavItem extends RelativeLayout implements View.OnFocusChangeListener {
    /**
     * Set by bind or setPosition and reported in every listener callback.
     */
    private int position;
    private Model model;
    public TextView titleView;
    protected OnItemFocusListener focusListener;
    /**
     * Set on a right key press and cleared when this row gains focus again.
     */
    boolean rightPressed = false;

    public LeftNavItem(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.item_left_nav, this);
        titleView = (TextView) findViewById(R.id.textView);

        setFocusable(true);
        setOnFocusChangeListener(this);
        //聚焦复位
        setNextFocusLeftId(getId());
        setNextFocusRightId(getId());
    }

    public void bind(Model model, int position) {
        this.model = model;
        this.position = position;
        // The model must be a GetMenuData.Menu; any other Model fails this cast.
        GetMenuData.Menu item = (GetMenuData.Menu) model;
        titleView.setText(item.getTitle());
    }

    /**
     * Focused rows get a 1.08 scale, white text and the nav background. Unfocused rows lose the
     * background, but keep the 1.08 white look if right was pressed. For example, pressing right
     * sets rightPressed, the focus loss that follows calls this with false, and the row stays
     * highlighted.
     */
    public void updateFocusStyle(boolean hasFocus) {
        if (hasFocus) {
            //获得焦点
            titleView.setScaleX(1.08f);
            titleView.setScaleY(1.08f);
            titleView.setTextColor(getResources().getColor(R.color.white));

            this.setBackgroundColor(getResources().getColor(R.color.left_nav_item_bg));
        } else {
            //不获得焦点
            if(rightPressed){
                titleView.setScaleX(1.08f);
                titleView.setScaleY(1.08f);
                titleView.setTextColor(getResources().getColor(R.color.white));
            }else {
                titleView.setScaleX(1f);
                titleView.setScaleY(1f);
                titleView.setTextColor(getResources().getColor(R.color.dimGray));
            }

            this.setBackgroundColor(0);
        }
    }

    /***
     * 1,获得/失去 焦点显示
     * 2,未获得焦点时是否被选中显示,如被选中,焦点切换时保留选中显示
     * @param hasFocus
     * @param focusSelected
     */
    public void applyStyle(boolean hasFocus, boolean focusSelected) {
        if (hasFocus) {
            //获得焦点
            titleView.setScaleX(1.08f);
            titleView.setScaleY(1.08f);
            titleView.setTextColor(getResources().getColor(R.color.white));

            this.setBackgroundColor(getResources().getColor(R.color.left_nav_item_bg));
        } else {
            //不获得焦点
            if (focusSelected) {
                titleView.setScaleX(1.08f);
                titleView.setScaleY(1.08f);
                titleView.setTextColor(getResources().getColor(R.color.white));
            } else {
                titleView.setScaleX(1f);
                titleView.setScaleY(1f);
                titleView.setTextColor(getResources().getColor(R.color.dimGray));
            }

            this.setBackgroundColor(0);
        }
    }

    public int getPosition() {
        return position;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) rightPressed = false;
        updateFocusStyle(hasFocus);
        if (focusListener != null) {
            Log.d("","onFocusChange..."+this.getPosition());
            focusListener.onItemFocusChanged(this, this.getPosition(), hasFocus);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys are reported only when a listener is set, and then still passed to super, so normal
        // key handling continues. rightPressed is set before the listener runs, so a focus loss
        // caused by the listener already sees it.
        if (focusListener != null) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    focusListener.onKeyNavigate(View.FOCUS_LEFT, getPosition());
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    rightPressed = true;
                    focusListener.onKeyNavigate(View.FOCUS_RIGHT, getPosition());
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    focusListener.onKeyNavigate(View.FOCUS_UP, getPosition());
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    focusListener.onKeyNavigate(View.FOCUS_DOWN, getPosition());
                    break;
                case KeyEvent.KEYCODE_BACK:
                    // The back key is reported as FOCUS_BACKWARD.
                    focusListener.onKeyNavigate(View.FOCUS_BACKWARD, getPosition());
                    break;
                default:
                    break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Centers the scale pivot on the title's measured size before laying out, so the 1.08
        // scale grows around the middle.
        titleView.setPivotX(titleView.getMeasuredWidth()/2);
        titleView.setPivotY(titleView.getMeasuredHeight()/2);

        super.onLayout(changed, left, top, right, bottom);
    }

    public void setOnItemFocusListener(OnItemFocusListener focusListener){
        this.focusListener = focusListener;
    }

    public interface OnItemFocusListener {
        void onItemFocusChanged(View item, int position, boolean hasFocus);

        void onKeyNavigate(int direction, int position);
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
    }
}

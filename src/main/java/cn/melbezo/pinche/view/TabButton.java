/*
 * A two-button horizontal switch: left for the passenger identity, right for the car-owner
 * identity, each taking half of the spare width. Clicking the unselected side flips the identity
 * held by CustomerManager. notifyIdentyChange repaints both buttons from that identity and
 * attaches the click listener, so it must run again after a switch for the highlight to follow.
 * notifyHistoryOrderSwitch reuses the same two looks but picks the highlighted side from a
 * position argument instead of the identity.
 */
package cn.melbezo.pinche.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.melbezo.pinche.R;
import cn.melbezo.pinche.manager.CustomerManager;

public class TabButton extends LinearLayout implements View.OnClickListener {

    /**
     * Created in init and exposed through the getters, so callers can restyle or relabel the two
     * halves.
     */
    private Button leftBtn, rightBtn;

    public Button getLeftButton() {
        return leftBtn;
    }

    public Button getRightButton() {
        return rightBtn;
    }

    public TabButton(Context context) {
        this(context, null);
    }

    public TabButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * 初始化
     *
     * @param context
     */
    private void init(Context context) {
        // Buttons must be added before their layout params are read, because addView fills in
        // default LinearLayout params that the casts below rely on.
        setOrientation(LinearLayout.HORIZONTAL);

        leftBtn = new Button(context);
        rightBtn = new Button(context);

        addView(leftBtn);
        addView(rightBtn);

        LayoutParams lpl = (LayoutParams) leftBtn.getLayoutParams();
        // Equal weights make both buttons share the leftover width equally.
        lpl.weight = 1;
        leftBtn.setLayoutParams(lpl);
        LayoutParams lpr = (LayoutParams) rightBtn.getLayoutParams();
        lpr.weight = 1;
        rightBtn.setLayoutParams(lpr);

        rightBtn.setTextSize(15);
        rightBtn.setGravity(Gravity.CENTER);
        leftBtn.setTextSize(15);
        leftBtn.setGravity(Gravity.CENTER);

        // Called here so the buttons get their labels, colors and click handling as soon as the
        // view is built.
        notifyIdentyChange();
    }

    @Override
    public void onClick(View v) {
        // 身份切换
        if (v == leftBtn) {
            // Only a click on the side that is not current changes identity. A click on the
            // already selected side does nothing, and the buttons are not repainted here.
            if (CustomerManager.instance().isDriver()) {
                CustomerManager.instance().changeIdenty();
            }
        } else if (v == rightBtn) {
            if (!CustomerManager.instance().isDriver()) {
                CustomerManager.instance().changeIdenty();
            }
        }

    }

    /**
     * 通知切换状态改变
     */
    public void notifyIdentyChange() {
        this.setVisibility(View.VISIBLE);
        leftBtn.setText(" 乘客   ");
        rightBtn.setText("   车主 ");

        // The listener is attached here rather than in init, so clicks are handled only once this
        // method has run. Calling it again just replaces the same listener.
        leftBtn.setOnClickListener(this);
        rightBtn.setOnClickListener(this);

        // The selected side gets the selected drawable and white text, and the other side gets the
        // unselected drawable and the fixed accent color. A driver highlights the right button and
        // a passenger the left one.
        if (CustomerManager.instance().isDriver()) {
            leftBtn.setBackgroundResource(R.drawable.circleswitchleft_unselected);
            rightBtn.setBackgroundResource(R.drawable.circleswitchright_selected);
            rightBtn.setTextColor(Color.WHITE);
            leftBtn.setTextColor(Color.parseColor("#10a54f"));
        } else {
            leftBtn.setBackgroundResource(R.drawable.circleswitchleft_selected);
            rightBtn.setBackgroundResource(R.drawable.circleswitchright_uselected);
            leftBtn.setTextColor(Color.WHITE);
            rightBtn.setTextColor(Color.parseColor("#10a54f"));
        }
    }

    /**
     * 通知切换状态改变
     */
    public void notifyHistoryOrderSwitch(int position) {
        // Position 1 highlights the right button. Any other value, including 0 or a negative one,
        // highlights the left.
        if (position == 1) {
            leftBtn.setBackgroundResource(R.drawable.circleswitchleft_unselected);
            rightBtn.setBackgroundResource(R.drawable.circleswitchright_selected);
            rightBtn.setTextColor(Color.WHITE);
            leftBtn.setTextColor(Color.parseColor("#10a54f"));
        } else {
            leftBtn.setBackgroundResource(R.drawable.circleswitchleft_selected);
            rightBtn.setBackgroundResource(R.drawable.circleswitchright_uselected);
            leftBtn.setTextColor(Color.WHITE);
            rightBtn.setTextColor(Color.parseColor("#10a54f"));
        }
    }
}

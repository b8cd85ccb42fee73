/*
 * First-run intro made of four paged layouts, with a row of dots that marks the current page.
 * Paging calls onPageSelected, which moves the highlight through setCurDot using currentIndex. The
 * start button on the last page opens identity selection and clears the first-run flag on a first
 * setup; otherwise it goes to the main screen.
 */
package cn.melbezo.pinche.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.melbezo.pinche.R;
import cn.melbezo.pinche.base.BaseActivity;
import cn.melbezo.pinche.service.EDJSPreferences;
import cn.melbezo.pinche.view.GuideAdapter;

import java.util.ArrayList;
import java.util.List;

public class GuideInterfaceActivity extends BaseActivity implements View.OnClickListener,
        ViewPager.OnPageChangeListener {
    /**
     * Page layouts in display order; the length also sets how many dots are read from the layout.
     */
    private static final int[] pics = { R.layout.layout_guide_interface_1, R.layout.layout_guide_interface_2,
            R.layout.layout_guide_interface_3, R.layout.layout_guide_interface_4 };

    private ViewPager vp;
    private GuideAdapter vpAdapter;
    private List<View> views;

    // 记录当前选中位置
    private int currentIndex;

    // 底部小点图片
    private ImageView[] dots;

    private SharedPreferences pre;

    /**
     * When false, isFirstSetup returns false, so the start button always leads to the main screen.
     */
    boolean isShowGuideInterface = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature is requested before super.onCreate and before any content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_guide_interface);
        hideTopBar();
        pre = EDJSPreferences.instance();
        views = new ArrayList<View>();
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        for (int i = 0; i < pics.length; i++) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(pics[i], null);
            views.add(layout);
        }

        // Only the last page's layout holds the start button.
        Button button = (Button) views.get(views.size() - 1).findViewById(R.id.btn_start);
        button.setOnClickListener(this);

        vp = (ViewPager) findViewById(R.id.viewpager);
        vpAdapter = new GuideAdapter(views);
        vp.setAdapter(vpAdapter);
        vp.setOnPageChangeListener(this);
        initDots();
    }

    private void initDots() {

        LinearLayout guide_layout = (LinearLayout) findViewById(R.id.guide_interface_layout);

        int size = pics.length;
        dots = new ImageView[size];
        for (int i = 0; i < size; i++) {
            // Dot i is the i-th child of the indicator layout, which must hold at least
            // pics.length ImageViews in page order.
            dots[i] = (ImageView) guide_layout.getChildAt(i);
            dots[i].setImageResource(R.drawable.intropage_dotgrey);
            dots[i].setTag(i);
        }
        currentIndex = 0;
        // Page 0 starts highlighted to match the pager's first page.
        dots[currentIndex].setImageResource(R.drawable.intropage_dotgreeen);
    }

    private void setCurView(int position) {
        // Positions outside 0..pics.length-1 are ignored.
        if (position < 0 || position >= pics.length) {
            return;
        }
        vp.setCurrentItem(position);
    }

    private void setCurDot(int position) {
        // Turns the new dot green and the old one grey, then records the new position. For
        // example, moving from page 1 to page 2 lights dots[2], greys dots[1] and sets
        // currentIndex to 2. Selecting the current page does nothing.
        if (position < 0 || position > pics.length || currentIndex == position) {
            return;
        }
        dots[position].setImageResource(R.drawable.intropage_dotgreeen);
        dots[currentIndex].setImageResource(R.drawable.intropage_dotgrey);
        currentIndex = position;
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int arg0) {
        setCurDot(arg0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        case R.id.btn_start:
            // The flag defaults to true, so the first press opens identity selection and writes
            // false with commit before finishing; later presses go to MainActivity.
            if (isFirstSetup()) {
                Intent intent = new Intent(getActivity(), IdentitySelectActivity.class);
                startActivity(intent);
                SharedPreferences.Editor editor = EDJSPreferences.edit();
                editor.putBoolean("cn.melbezo.pinche.SP_IS_FIRST", false);
                editor.commit();
                finish();
            } else {
                jumpPage(MainActivity.class);
            }
            break;
        default:
            break;
        }

    }

    private boolean isFirstSetup() {

        return isShowGuideInterface ? EDJSPreferences.instance().getBoolean("cn.melbezo.pinche.SP_IS_FIRST", true)
                : false;
    }
}

/*
 * Developer screen with three switches for ad behaviour. Each ToggleItem carries an id from 1 to 3
 * and shares one listener, which maps that id to the matching setter in AdPreferences or
 * MainPrefs. The initial states are read from the same preferences in onCreate, so the switches
 * show the stored values each time the screen opens.
 */
package masterpiece.classic.book.ui.activity;

import android.os.Bundle;
import android.view.View;

import book.classic.literature.shuihuzhuan.R;

import com.welvelix.common.ad.config.AdPreferences;
import com.welvelix.common.ui.thinklist.ThinkList;
import com.welvelix.common.ui.thinklist.ThinkListAdapter;
import com.welvelix.common.ui.thinklist.ThinkListItem;
import com.welvelix.common.ui.thinklist.ToggleItem;
import com.welvelix.common.ui.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

import masterpiece.classic.book.util.MainPrefs;
import masterpiece.classic.book.util.activity.EventBusActivity;

/**
 * 广告相关的开发者面板
 */
public class AdsDeveloperActivity extends EventBusActivity {

    /**
     * onToggleRequested accepts every change for any id, and onToggleChanged then stores it. The
     * ids here must match the ones given to the items in onCreate; an unknown id falls through the
     * switch and nothing is saved.
     */
    private ToggleItem.OnToggleClickListener toggleListener = new ToggleItem.OnToggleClickListener() {

        @Override
        public boolean onToggleRequested(int i, boolean toggle) {
            return true;
        }

        @Override
        public void onToggleChanged(int i, boolean isOn) {
            switch (i) {
                case 1: {
                    AdPreferences.setTestAdEnabled(AdsDeveloperActivity.this, isOn);
                    break;
                }
                case 2: {
                    MainPrefs.setAlwaysShowAds(AdsDeveloperActivity.this, isOn);
                    break;
                }
                case 3: {
                    MainPrefs.setShowToastWhenShowAd(AdsDeveloperActivity.this, isOn);
                    break;
                }
            }
        }
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 总布局
        setContentView(R.layout.activity_ads_debug);
        // title bar
        TitleBar titleBar = this.findViewById(R.id.title_bar);
        titleBar.getConfigure().setTitle(TitleBar.TitleMode.View, "Ads")
                .setBackListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        finish();
                    }
                }).apply();
        // list
        List<ThinkListItem> itemList = new ArrayList<>();
        // The second argument is the id the shared listener switches on; 1 maps to the test-ad
        // setting.
        ToggleItem testModeItem = new ToggleItem(this,
                1, "Use Test Ads", AdPreferences.isTestAdEnabled(this));
        testModeItem.setToggleButtonClickListener(toggleListener);
        itemList.add(testModeItem);
        ToggleItem alwaysShowItem = new ToggleItem(this,
                2, "Always Show Ads", MainPrefs.isAlwaysShowAds(this));
        alwaysShowItem.setToggleButtonClickListener(toggleListener);
        itemList.add(alwaysShowItem);
        ToggleItem toastOnShowItem = new ToggleItem(this,
                3, "Show Toast When Show Ad", MainPrefs.isShowToastWhenShowAd(this));
        toastOnShowItem.setToggleButtonClickListener(toggleListener);
        itemList.add(toastOnShowItem);

        // The adapter is built once from this fixed list of three items; nothing here refreshes it
        // later.
        ThinkList diagnosticThinkList = findViewById(R.id.tlv_diagnostic);
        ThinkListAdapter diagnosticAdapter = new ThinkListAdapter(itemList);
        diagnosticThinkList.setAdapter(diagnosticAdapter);

    }
}

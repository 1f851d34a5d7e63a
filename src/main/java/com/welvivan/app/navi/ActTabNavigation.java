/*
 * Base screen that adds a tab bar under the navigation bar: it reads the tab name and category
 * index from the intent into navigationBackup, shrinks layoutContent to leave room for both bars,
 * and builds a TabView from TabManager's tab list. A tab click switches ActMain's tab through the
 * static category-to-position map.
 */
package com.welvivan.app.navi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.welvivan.app.ActMain;
import com.welvivan.app.Config;
import com.welvivan.app.Util;
import com.welvivan.tab.TabItemInfo;
import com.welvivan.tab.TabItemView;
import com.welvivan.tab.TabManager;
import com.welvivan.tab.TabView;

import java.util.HashMap;

public class ActTabNavigation extends ActNavigation {
    /**
     * Maps a category index to the tab position ActMain.setCurrentTab expects; it is static, so
     * clearTab empties it for every screen.
     */
    public static HashMap<String, Integer> mapTabIndex = new HashMap<String, Integer>();
    /*
     * 추가 Intent Value
     * */
    public static final String TAB_IDX = "categoryIdx";
    public static final String TAB_NAME = "tab_name";
    public static void clearTab() {
        mapTabIndex.clear();
        TabManager.deleteTabItemInfo();
    }

    /*
     * 탭 View
     * */
    protected TabView tab = null;

    /**
     * 화면이 시작될때 실행되는 함수
     *
     * @param savedInstanceState
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /*
         * Tab 정보 받아오기
         * */
        Intent intent = getIntent();
        navigationBackup.strTabName = intent.getStringExtra(TAB_NAME);
        navigationBackup.categoryIdx = intent.getStringExtra(TAB_IDX);

        try {
            // 네비게이션바와 탭바를 제외한 높이로 컨텐츠 영역 설정
            float contentHeight = Config.screen_height
                    - Config.navi_height
                    - Config.tabbar_height;
            // Height left after both bars, for example 1920 - 150 - 120 = 1650 pixels.
            layoutContent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int) contentHeight));

    /*
     * 탭폼 그리기
     * */
            tab = new TabView(m_context, TabManager.getTabItemInfoList());
            tab.setOnTabClickListener(new TabView.OnTabClickListener() {
                @Override
                public void onTabClick(Context context, TabItemView v, TabItemInfo info) {
                    // A click on the category already shown does nothing.
                    if (!Util.IsEmpty(navigationBackup.categoryIdx).equals(info.ctgIdx)) {
                        ActMain.setCurrentTab(context, mapTabIndex.get(info.ctgIdx));
                    }
                }
            });


            tab.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            // The selected tab is only marked when a tab name was passed.
            if (navigationBackup.strTabName != null) {
                tab.setTabSelector(navigationBackup.categoryIdx);
            }
            layoutRoot.addView(tab);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while building the tab bar closes the screen.
            finish();
        }
    }
}

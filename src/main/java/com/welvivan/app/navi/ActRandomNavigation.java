/*
 * Shows a paged list of channels inside the tab screen, fetched from the channel endpoint on
 * worker threads and drawn through a FragmentRandom. init, search_init, more and update each start
 * a thread that runs getChannelJson. That method parses the reply, builds LTChannelInfo rows on
 * the UI thread and posts numbered messages to handlerMessage, which toggles the loading dialog,
 * swaps the empty text and the list, replaces the fragment or appends rows to it. The paging
 * counters are shared by more, update and getChannelJson, and per-tab refresh flags live in static
 * ActMain fields; the first time tab 0 is flagged, a live-audio auto-play lookup also starts.
 */
package com.welvivan.app.navi;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welvivan.app.ActMain;
import com.welvivan.app.Common;
import com.welvivan.app.Config;
import com.welvivan.app.R;
import com.welvivan.app.URL;
import com.welvivan.app.Util;
import com.welvivan.app.channel.ActChannel;
import com.welvivan.app.fragment.FragmentRandom;
import com.welvivan.app.media.ServerAudioInfo;
import com.welvivan.app.navi.ActListNavigation.LIST_TYPE;
import com.welvivan.lib.templete.view.LTChannelInfo;
import com.welvivan.module.JSONParser;
import com.welvivan.net.HttpRequest;
import com.welvivan.net.HttpRequest.Method;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Abstract base for channel list screens; it also serves as the fragment's callback, so scrolling
 * to the end reaches getMore and loads the next page.
 */
public abstract class ActRandomNavigation extends ActTabNavigation implements IListView,
        FragmentRandom.RandomTemplateCallBack {

    /**
     * Page size, sent as "cpp" and used to turn a row index within a page into an absolute
     * position.
     */
    protected final int HTTP_PER_COUNT = 20;
    /**
     * One-based page number sent as "page"; more increments it, while update and
     * clearInitializeData reset it to 1.
     */
    protected int httpCurrentPage = 1;
    /**
     * Total page count taken from "totalPage" on INIT, UPDATE and SEARCH replies; more stops once
     * the current page reaches it.
     */
    protected int httpTotalPage = 1;

    protected String url;
    /**
     * The caller's map, which getChannelJson writes the paging keys into; init and search_init
     * empty the previous map before adopting a new one, so the caller's earlier map is cleared as
     * well.
     */
    protected Map<String, String> params;

    protected FrameLayout mLayoutRandom;
    protected TextView mTxtEmpty;

    /**
     * listItems holds the display rows and jsonItems the raw objects behind them; both are only
     * changed inside runOnUiThread, and FragmentRandom receives the listItems object itself.
     */
    protected ArrayList<LTChannelInfo> listItems = new ArrayList<LTChannelInfo>();
    protected ArrayList<JSONObject> jsonItems = new ArrayList<JSONObject>();

    /**
     * Read from the "needBoundary" extra and passed to every FragmentRandom that is created.
     */
    private boolean mNeedBoundary;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // With forceLogin set and no login, a login dialog opens with request code 505; this
        // branch neither creates the handler nor inflates channel_random, so mLayoutRandom and
        // mTxtEmpty stay null.
        if ((getIntent().getBooleanExtra("forceLogin", false)) && (!Util.isLogin(m_context))) {

            Intent gogo = new Intent(m_context, TransparentLoginDialog.class);
            startActivityForResult(gogo, 505);

        } else {
            mNeedBoundary = getIntent().getBooleanExtra("needBoundary", false);

            // Created on the main thread, so every message is handled there; worker threads only
            // post messages. Codes: 0 loading dialog, 1 first load, 4 next page, 5 redraw, 6 live
            // auto-play, 7 empty or list view, 11 append rows.
            handlerMessage = new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    try {
                        switch (msg.what) {
                            // 로딩 다이얼로그 표시/숨김
                            case 0:
                                // arg1 of 1 shows the dialog; any other value hides it.
                                if (1 == msg.arg1) {

                                    Common.showTransparentDialog(m_context, true);
                                } else {

                                    Common.showTransparentDialog(m_context, false);
                                }

                                break;

                            // 처음 데이터 요청
                            case 1:
                                initThread();
                                break;

                            // 다음 페이지 요청
                            case 4:
                                more();
                                break;

                            // 리스트 그리기
                            case 5:
                                // With no rows, no fragment is created, so the previous fragment,
                                // if any, stays on screen.
                                if (listItems.size() > 0) {
                                    if (mLayoutRandom != null) {

                                        Fragment fragment = new FragmentRandom(listItems,
                                                mNeedBoundary);

                                        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                                                .beginTransaction();
                                        // The class-name tag is how message 11 finds this fragment
                                        // again to append rows.
                                        fragmentTransaction.replace(R.id.layoutRandom, fragment,
                                                FragmentRandom.class.getName());
                                        fragmentTransaction
                                                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                                        fragmentTransaction.commit();
                                    }
                                }
                                break;

                            // 빈 화면 / 리스트 전환
                            case 7:
                                // arg1 of 1 means nothing to show, so the empty text replaces the
                                // list.
                                if (1 == msg.arg1) {
                                    mLayoutRandom.setVisibility(View.GONE);
                                    mTxtEmpty.setVisibility(View.VISIBLE);
                                } else {
                                    mTxtEmpty.setVisibility(View.GONE);
                                    mLayoutRandom.setVisibility(View.VISIBLE);
                                }
                                break;

                            // 끝 리스트 데이터 추가
                            case 11:

                                FragmentManager fragM = getSupportFragmentManager();
                                Fragment fragB = fragM.findFragmentByTag(FragmentRandom.class
                                        .getName());

                                // When no fragment has been added yet, the lookup gives null, the
                                // test fails and the appended rows are not shown by any fragment.
                                if (fragB instanceof FragmentRandom) {

                                    ((FragmentRandom) fragB).setMoreData(((ArrayList<LTChannelInfo>) msg.obj));
                                    ((FragmentRandom) fragB).notifyDataSetChanged();

                                }
                                break;

                            // 생방송 자동 재생
                            case 6:
                                // The map comes from AutoRunLive and holds url, thumbnail, ct_name
                                // and ch_guid.
                                playAutoLiveRun((HashMap<String, String>) msg.obj);
                                break;
                        }

                    } catch (Exception e) {
                        // Any exception in a handler case, such as a cast failure or a null view,
                        // is printed and the message is dropped.
                        e.printStackTrace();
                    }
                }

            };

            LayoutInflater li = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The list layout goes into layoutContent, the content area sized by the parent, and
            // the two views are looked up after it.
            li.inflate(R.layout.channel_random, layoutContent);

            mTxtEmpty = (TextView)findViewById(R.id.txtEmpty);
            mLayoutRandom = (FrameLayout)findViewById(R.id.layoutRandom);
        }
    }

    /**
     * http통신으로 데어터를 가져오는 함수
     *
     */

    private void getChannelJson(LIST_TYPE type) {

        // Runs on a worker thread and pulls paging state from the fields; the dialog is hidden on
        // every return, unless an INIT failure hands the work to update, whose thread hides it
        // instead.
        try {
            params.put("page", Integer.toString(httpCurrentPage));
            params.put("cpp", Integer.toString(HTTP_PER_COUNT));
            params.put("device", "android");
            params.put("app_type", Config.getAppTypeName());

            String http = null;
            switch (type) {
                case INIT:
                    http = HttpRequest.getString(m_context, URL.CHANNEL, Method.GET, params, true, true);

                    break;

                case MORE:
                case SEARCH:
                    http = HttpRequest.getString(m_context, URL.CHANNEL, Method.GET, params, false, false);

                    break;

                case UPDATE:

                    http = HttpRequest.getString(m_context, URL.CHANNEL, Method.GET, params, false, true);

                    break;

                // Any other type leaves http null, so the parse below throws and the failure
                // branch runs.
                default:
                    break;
            }

            JSONObject json;
            try {
                json = new JSONObject(http);
            } catch (Exception e) {
                // A reply that is not JSON shows the empty text; a first load with the network up
                // then retries once as UPDATE instead of stopping.
                handlerMessage.sendMessage(Message.obtain(handlerMessage,
                        7, 1, 0));
                if (type.equals(LIST_TYPE.INIT) && (!Common.NETWORK_NOT_CONNECTED)) {
                    update();
                    return;
                }
                handlerMessage.sendMessage(Message.obtain(handlerMessage,
                        0, 0, 0));
                return;
            }

            // MORE replies are not checked for totalPage, so the page count is only refreshed by
            // full loads.
            if (type == LIST_TYPE.INIT || type == LIST_TYPE.UPDATE || type == LIST_TYPE.SEARCH) {

                try {
                    // A missing or non-numeric totalPage clears the rows and paging, then falls
                    // back exactly like an unreadable reply.
                    httpTotalPage = Integer.parseInt(json.getString("totalPage"));
                    handlerMessage.sendMessage(Message.obtain(handlerMessage,
                            7, 0, 0));
                } catch (Exception e) {
                    clearList();
                    clearInitializeData();;
                    handlerMessage.sendMessage(Message.obtain(handlerMessage,
                            7, 1, 0));
                    if (type.equals(LIST_TYPE.INIT) && (!Common.NETWORK_NOT_CONNECTED)) {
                        update();
                        return;
                    }
                    handlerMessage.sendMessage(Message.obtain(handlerMessage,
                            0, 0, 0));
                    return;
                }
            }

            // A reply without "items" throws here and the outer catch only hides the dialog.
            JSONArray jsonItem = (JSONArray) json.get("items");

            // UPDATE replaces every row, flags the tab as refreshed, which on tab 0 may start
            // auto-play, then redraws the fragment.
            if (type == LIST_TYPE.UPDATE) {
                replaceListItem(jsonItem);
                setTabRefresh(navigationBackup.tabIndex);
                handlerMessage.sendMessage(Message.obtain(handlerMessage, 5));
            } else {
                if (type == LIST_TYPE.MORE) {

                    ArrayList<LTChannelInfo> moreData = new ArrayList<LTChannelInfo>();

                    for (int i = 0; i < jsonItem.length(); i++) {
                        // Positions continue across pages: page 3 with 20 per page gives row 0
                        // position (3-1)*20 = 40.
                        moreData.add(addMoreListItem(
                                (JSONObject) jsonItem.get(i), (httpCurrentPage - 1) * HTTP_PER_COUNT
                                        + i));
                    }

                    // Message 11 carries only the new rows, so the fragment appends them rather
                    // than rebuilding.
                    handlerMessage.sendMessage(Message.obtain(handlerMessage,
                            11, moreData));

                } else {
                    // INIT and SEARCH append rows numbered from 0 without clearing the lists
                    // first.
                    for (int i = 0; i < jsonItem.length(); i++) {
                        addListItem((JSONObject) jsonItem.get(i), i);
                    }
                }

                if (type == LIST_TYPE.INIT || type == LIST_TYPE.SEARCH) {
                    // On the first INIT for a tab whose flag is unset, the rows just added are
                    // discarded by an UPDATE, which redraws and sets the flag, so each tab reloads
                    // once per run of the flag.
                    if (type == LIST_TYPE.INIT
                            && (!getTabRefresh(navigationBackup.tabIndex) && (!Common.NETWORK_NOT_CONNECTED))) {
                        update();
                        return;
                    }
                    handlerMessage.sendMessage(Message.obtain(handlerMessage, 5));
                }
            }

            handlerMessage.sendMessage(Message.obtain(handlerMessage,
                    0, 0, 0));
        } catch (Exception e) {
            e.printStackTrace();
            handlerMessage.sendMessage(Message.obtain(handlerMessage, 0, 0, 0));
        }
    }

    /**
     * Adds mode=search to the caller's map; the page counter is not reset here, so the search
     * requests whatever page is current.
     */
    public void search_init(final String url, final Map<String, String> params) {
        this.url = url;
        if (this.params != null) {
            this.params.clear();
            this.params = null;
        }
        this.params = params;
        this.params.put("mode", "search");

        // The dialog is requested before the fetch, and getChannelJson hides it when finished.
        Thread thread = new Thread(new Runnable() {

            public void run() {
                if (handlerMessage != null) {
                    handlerMessage.sendMessage(Message.obtain(handlerMessage,
                            0, 1, 0));
                }
                getChannelJson(LIST_TYPE.SEARCH);
            }
        });
        thread.start();

    }

    /**
     * Always returns true; when initBanner returns true, the list load is not started from here.
     */
    public boolean init(String url, Map<String, String> params) {
        this.url = url;
        if (this.params != null) {
            this.params.clear();
            this.params = null;
        }

        this.params = params;

        if (!initBanner(this.params)) {
            initThread();
        }

        return true;
    }

    /**
     * Also run for handler message 1, so a first load can be triggered by posting that code.
     */
    protected void initThread() {
        Thread thread = new Thread(new Runnable() {

            public void run() {
                if (handlerMessage != null) {
                    handlerMessage.sendMessage(Message.obtain(handlerMessage,
                            0, 1, 0));
                }
                getChannelJson(LIST_TYPE.INIT);
            }
        });
        thread.start();
    }

    /**
     * 다음 리스트를 가져오는 함수
     *
     */
    public boolean more() {
        // With one total page no request is made; the counter is increased before the thread
        // starts because getChannelJson reads it when building params.
        if (httpCurrentPage >= httpTotalPage) {
            return false;
        }

        httpCurrentPage++;
        Thread thread = new Thread(new Runnable() {
            public void run() {
                if (handlerMessage != null) {
                    handlerMessage.sendMessage(Message.obtain(handlerMessage,
                            0, 1, 0));
                }
                getChannelJson(LIST_TYPE.MORE);
            }
        });
        thread.start();

        return true;
    }

    /**
     * 처음부터 다시 데이타를 가져오는 함수
     *
     */
    public void update() {
        // Only the page counter is reset; httpTotalPage is read again from the UPDATE reply.
        httpCurrentPage = 1;
        Thread thread = new Thread(new Runnable() {
            public void run() {

                if (handlerMessage != null) {
                    handlerMessage.sendMessage(Message.obtain(handlerMessage,
                            0, 1, 0));
                }
                getChannelJson(LIST_TYPE.UPDATE);
            }
        });
        thread.start();
    }

    /**
     * 해당 탭을 갱신해야 함을 적어놓는 함수
     *
     */
    public void setTabRefresh(int whichTab) {
        // Index 0 to 3 map to ActMain's four static flags and other indices are ignored; the first
        // time tab 0 is flagged, live auto-play starts.
        switch (whichTab) {
            case 0:
                if (ActMain.tab1_refresh == false) {
                    startAutoRun();
                }
                ActMain.tab1_refresh = true;
                break;

            case 1:
                ActMain.tab2_refresh = true;
                break;

            case 2:
                ActMain.tab3_refresh = true;
                break;

            case 3:
                ActMain.tab4_refresh = true;
                break;
        }
    }

    /**
     * 해당 탭을 갱신해야 할지 알려주는 플래그를 반환하는 함수
     *
     */
    public boolean getTabRefresh(int whichTab) {
        // Unknown indices report false, which makes an INIT for them trigger an UPDATE while the
        // network is up.
        switch (whichTab) {
            case 0:
                if (ActMain.tab1_refresh) {
                    return true;
                }
                break;

            case 1:
                if (ActMain.tab2_refresh) {
                    return true;
                }
                break;

            case 2:
                if (ActMain.tab3_refresh) {
                    return true;
                }
                break;

            case 3:
                if (ActMain.tab4_refresh) {
                    return true;
                }
                break;
        }

        return false;
    }

    /**
     * 생방송을 자동으로 재생시키기 위해 정보를 가져오는 함수
     *
     */
    public void startAutoRun() {
        // Each call starts a new thread running the same shared Runnable.
        Thread thread = new Thread(AutoRunLive);
        thread.start();
    }

    /**
     * Asks the live endpoint for a single item of the current station; only an item whose ct_type
     * is "audio" posts message 6, and any failure, such as no station or an empty list, is only
     * logged.
     */
    private Runnable AutoRunLive = new Runnable() {

        @Override
        public void run() {
            try {

                Map<String, String> param = new HashMap<String, String>();
                param.put("st_guid", Config.station.getString("st_guid"));
                param.put("mode", "auto_run");
                param.put("page", "1");
                param.put("cpp", "1");
                param.put("device", "android");
                param.put("app_type", Config.getAppTypeName());
                param.put("ver", "1");

                String http = HttpRequest.getString(m_context, URL.LIVE, Method.GET, param, false, false);

                JSONObject objLive = new JSONObject(http);

                JSONArray jsonItem = (JSONArray) objLive.get("items");
                // Index 0 is read directly, so an empty items array throws and ends in the log
                // line.
                JSONObject data = (JSONObject) jsonItem.get(0);
                String type = data.getString("ct_type");

                if (type.equals("audio")) {

                    HashMap<String, String> info = new HashMap<String, String>();
                    info.put("url", data.getString("ct_url"));
                    info.put("thumbnail", data.getString("ch_thumbnail"));
                    info.put("ct_name", data.getString("ct_name"));
                    info.put("ch_guid", data.getString("ch_guid"));
                    handlerMessage.sendMessage(Message.obtain(handlerMessage,
                            6, info));
                }

            } catch (Exception e) {
                Log.d(getPackageName(), "AutoRunLive faild");
            }
        }
    };

    private void playAutoLiveRun(HashMap<String, String> info) {
        // Stored audio info is reset before the new values are set, and playback then uses the
        // content URL held by the same instance.
        ServerAudioInfo.getInstance().resetAudioInfo();
        ServerAudioInfo.getInstance().setAudioInfo(info.get("url"),
                info.get("thumbnail"), info.get("ct_name"), info.get("ch_guid"), true);
        ServerAudioInfo.getInstance().playAudio(m_context,
                ServerAudioInfo.getInstance().getContentUrl());
    }

    /**
     * 페이지 정보를 초기화하는 함수
     *
     */
    private void clearInitializeData() {
        // Returns paging to a single first page, so more makes no request until a reply sets a new
        // total.
        httpCurrentPage = 1;
        httpTotalPage = 1;
    }

    /**
     * 리스트 아이템을 전부 초기화하는 함수
     *
     */
    private void clearList() {
        // Posted to the UI thread, so when called from a worker thread the clearing happens later,
        // in order with the other posted list changes; on the UI thread it runs at once.
        runOnUiThread(new Runnable() {
            public void run() {
                listItems.clear();
                jsonItems.clear();
            }
        });
    }

    /**
     * 끝리스트가 추가될때 호출하는 함수
     *
     * @param JSONObject json, int position
     */
    private LTChannelInfo addMoreListItem(final JSONObject json, int position) {

        // Builds the row on the calling worker thread, records it in the shared lists through the
        // UI thread and also returns it for message 11; any exception returns null.
        try {
            final LTChannelInfo item = new LTChannelInfo();
            item.setPosition(position);
            // The last published thumbnail is preferred, and ch_thumb_300 is used when that field
            // is empty.
            if (JSONParser.getJSONString(json, "ct_thumb_last_publish").equals("")) {
                item.setThumbNail(JSONParser.getJSONString(json, "ch_thumb_300"));
            } else {
                item.setThumbNail(JSONParser.getJSONString(json, "ct_thumb_last_publish"));
            }
            item.setChannelName(JSONParser.getJSONString(json, "ch_name"));
            item.setChannelDesc(JSONParser.getJSONString(json, "ch_desc"));
            item.setChannelType(JSONParser.getJSONString(json, "ch_type"));
            // Live status is true only for the exact string "true".
            item.setLiveOn(JSONParser.getJSONString(json, "live_on").equals("true"));

            String color = JSONParser.getJSONString(
                    JSONParser.getJSONObject(json, "design"),
                    "color_ch_title");
            // Colors are only applied when the design object supplies a non-empty value, so the
            // item keeps its own defaults otherwise.
            if (!color.equals("")) {
                item.setChannelNameColor(color);
            }
            color = JSONParser.getJSONString(
                    JSONParser.getJSONObject(json, "design"),
                    "color_ch_desc");
            if (!color.equals("")) {
                item.setChannelDescColor(color);
            }

            runOnUiThread(new Runnable() {
                public void run() {
                    jsonItems.add(json);
                    listItems.add(item);
                }
            });

            return item;

        } catch (Exception e1) {
            e1.printStackTrace();
        }

        return null;

    }

    /**
     * 리스트 아이템을 추가하는 함수
     *
     * @param JSONObject json, int position
     */
    private void addListItem(final JSONObject json, final int position) {
        // The whole row is built on the UI thread; jsonItems gets the object before the row is
        // built, so a parse failure adds to jsonItems but not to listItems.
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    jsonItems.add(json);
                    LTChannelInfo item = new LTChannelInfo();
                    item.setPosition(position);
                    if (JSONParser.getJSONString(json, "ct_thumb_last_publish").equals("")) {
                        item.setThumbNail(JSONParser.getJSONString(json, "ch_thumb_300"));
                    } else {
                        item.setThumbNail(JSONParser.getJSONString(json, "ct_thumb_last_publish"));
                    }
                    item.setChannelName(JSONParser.getJSONString(json, "ch_name"));
                    item.setChannelDesc(JSONParser.getJSONString(json, "ch_desc"));
                    item.setChannelType(JSONParser.getJSONString(json, "ch_type"));
                    item.setLiveOn(JSONParser.getJSONString(json, "live_on").equals("true"));

                    String color = JSONParser.getJSONString(
                            JSONParser.getJSONObject(json, "design"),
                            "color_ch_title");
                    if (!color.equals("")) {
                        item.setChannelNameColor(color);
                    }
                    color = JSONParser.getJSONString(
                            JSONParser.getJSONObject(json, "design"),
                            "color_ch_desc");
                    if (!color.equals("")) {
                        item.setChannelDescColor(color);
                    }

                    listItems.add(item);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 리스트 아이템을 전부 바꾸는 함수
     *
     * @param jsonArray
     */
    private void replaceListItem(final JSONArray jsonArray) {
        // Clearing and refilling run in one UI-thread task, so no posted list change can run
        // between them.
        runOnUiThread(new Runnable() {
            public void run() {
                // Called on the UI thread, so runOnUiThread inside clearList clears the lists at
                // once, before any row is added.
                clearList();
                for (int i = 0; i < jsonArray.length(); ++i) {
                    try {
                        JSONObject json = JSONParser.getJSONObject(jsonArray, i);
                        jsonItems.add(json);
                        LTChannelInfo item = new LTChannelInfo();
                        // Positions restart at 0 because the whole list is replaced by the first
                        // page.
                        item.setPosition(i);
                        if (JSONParser.getJSONString(json, "ct_thumb_last_publish").equals("")) {
                            item.setThumbNail(JSONParser.getJSONString(json, "ch_thumb_300"));
                        } else {
                            item.setThumbNail(JSONParser.getJSONString(json, "ct_thumb_last_publish"));
                        }
                        item.setChannelName(JSONParser.getJSONString(json, "ch_name"));
                        item.setChannelDesc(JSONParser.getJSONString(json, "ch_desc"));
                        item.setChannelType(JSONParser.getJSONString(json, "ch_type"));
                        item.setLiveOn(JSONParser.getJSONString(json, "live_on").equals("true"));

                        String color = JSONParser.getJSONString(
                                JSONParser.getJSONObject(json, "design"),
                                "color_ch_title");
                        if (!color.equals("")) {
                            item.setChannelNameColor(color);
                        }
                        color = JSONParser.getJSONString(
                                JSONParser.getJSONObject(json, "design"),
                                "color_ch_desc");
                        if (!color.equals("")) {
                            item.setChannelDescColor(color);
                        }

                        listItems.add(item);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 버튼을 클리시 수행될 함수
     *
     */
    @Override
    public void onClick(View v) {
        try {
            // The search button starts the search; every other view is handled by the parent
            // class.
            if (btnSearchRight == v) {
                onSearchRequested();
            } else {
                super.onClick(v);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 검색이 들어오면 수행되는 함수
     *
     */
    @Override
    public boolean onSearchRequested() {
        // Search is only allowed while the search button is visible, which also covers a search
        // started from elsewhere.
        if (btnSearchRight.getVisibility() == View.VISIBLE) {
            return super.onSearchRequested();
        } else {
            return false;
        }
    }

    /**
     * 새로운 인텐트값이 들어오면 수행될 함수
     *
     */
    @Override
    public void onNewIntent(Intent newIntent) {
        // A search query opens ActChannel with the query UTF-8 encoded as the keyword and the raw
        // query as the title; if encoding throws, the keyword extra is null.
        if (Intent.ACTION_SEARCH.equals(newIntent.getAction())) {

            String query = newIntent.getStringExtra(SearchManager.QUERY);

            String encodingQuery = null;
            try {
                encodingQuery = URLEncoder.encode(query, "UTF-8");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }

            Intent intent = new Intent(this, ActChannel.class);
            intent.putExtra("channelType", "specific_category");
            intent.putExtra("parent_name", navigationBackup.title);
            intent.putExtra("title", query);
            intent.putExtra(TAB_NAME, navigationBackup.strTabName);
            intent.putExtra(TAB_IDX, navigationBackup.categoryIdx);
            intent.putExtra("keyword", encodingQuery);
            intent.putExtra("START_MODE", "SEARCH_CONTENT_LIST");
            startActivityForResult(intent, 0);
        }
    }

    /**
     * Called by the fragment at the end of the list; the boolean result of more is ignored.
     */
    @Override
    public void getMore() {
        more();
    }
}

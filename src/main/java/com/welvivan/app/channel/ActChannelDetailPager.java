/*
 * Shows channel items in a pager and fills a detail area for the item the user picks; tapping the
 * detail area opens that channel according to its security setting and channel type. onCreate
 * attaches the adapter, and the adapter's page-size callback starts the actual list load, so
 * nothing is fetched until the page size is known. The selected item's index is kept in
 * mClickedPosition and shared by the adapter callback, onClick and resetClickedPosition. General
 * channels without a url are resolved on a background thread against the home endpoint, which may
 * open a password dialog, a single content item directly, or the channel home. Results from the
 * login and password dialogs come back through onActivityResult, which repeats the detail click to
 * continue.
 */
package com.welvivan.app.channel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.welvivan.app.ActMain;
import com.welvivan.app.Common;
import com.welvivan.app.Config;
import com.welvivan.app.R;
import com.welvivan.app.URL;
import com.welvivan.app.Util;
import com.welvivan.app.api.WelvivanAPI2;
import com.welvivan.app.content.ActDetailAlbum;
import com.welvivan.app.content.ActDetailAudio;
import com.welvivan.app.content.ActDetailPDF;
import com.welvivan.app.content.ActDetailPicture;
import com.welvivan.app.content.ActDetailText;
import com.welvivan.app.content.ActDetailVideo;
import com.welvivan.app.home.ActDownloadHome;
import com.welvivan.app.home.ActHome;
import com.welvivan.app.home.ActHtml;
import com.welvivan.app.media.ActLiveAudioPlayer;
import com.welvivan.app.media.ActLiveVideoPlayer;
import com.welvivan.app.navi.ActDetailPagerNavigation;
import com.welvivan.app.navi.TransparentLoginDialog;
import com.welvivan.app.navi.TransparentPasswordDialog;
import com.welvivan.control.WebImage;
import com.welvivan.module.JSONParser;
import com.welvivan.net.HttpRequest;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.cookie.Cookie;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class ActChannelDetailPager extends ActDetailPagerNavigation {

    /**
     * Index into listItems of the item whose details are shown; -1 means nothing is selected, and
     * then a click on the detail area does nothing. It is set by the pager callback and cleared by
     * resetClickedPosition.
     */
    private int mClickedPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With forceLogin requested and no login, setup stops right after super.onCreate, so no
        // adapter is attached and no list request is made.
        if (getIntent().getBooleanExtra("forceLogin", false) && !Util.isLogin(m_context)) {
            return;
        }

        DetailPagerAdapter detailPagerAdapter =
                new DetailPagerAdapter(getSupportFragmentManager(), m_context, listItems, new DetailPagerAdapter.PagerCallBack() {
                    @Override
                    public void onClickView(View pagerView, int listPosition) {
                        // A second tap on the item already shown acts as a tap on the detail area
                        // and opens the channel. A tap on any other item only refreshes the detail
                        // area and makes that item the selection.
                        if (mClickedPosition == listPosition && mLayoutDetail != null)
                            mLayoutDetail.performClick();
                        else {
                            setDetailDesign(pagerView, listPosition);
                            mClickedPosition = listPosition;
                        }
                    }

                    @Override
                    public void initPagePerCount(int PerCount) {
                        // The adapter reports how many icons fit on one page, and each request
                        // fetches five pages' worth: for example, 8 icons per page gives
                        // HTTP_PER_COUNT 40. The first load starts only here, and it uses the
                        // search thread when params holds mode "search".
                        ICONCOUNT_PER_PAGE = PerCount;
                        HTTP_PER_COUNT = ICONCOUNT_PER_PAGE * 5;
                        if (Util.IsEmpty(params.get("mode")).equals("search")) {
                            searchThread();
                        } else {
                            initThread();
                        }
                    }
                });
        mPager.setAdapter(detailPagerAdapter);

        // Base parameters for the channel list request, sent both in the normal mode and in the
        // search mode below.
        HashMap<String, String> hashParams = new HashMap<String, String>();
        hashParams.put("st_guid", JSONParser.getJSONString(Config.station, "st_guid"));
        hashParams.put("in_design", "true");
        hashParams.put("ver", "6");

        Intent intent = getIntent();
        // The category filter is added only for a specific_category channel type with a known
        // category index, and never when started in SEARCH_CONTENT_LIST mode.
        if (Util.IsEmpty(intent.getStringExtra("channelType")).equals("specific_category") && !TextUtils.isEmpty(navigationBackup.categoryIdx)
                && !Util.IsEmpty(intent.getStringExtra("START_MODE")).equals("SEARCH_CONTENT_LIST")) {
            hashParams.put("ctg_idx", URLEncoder.encode(navigationBackup.categoryIdx));
        }

        // Search mode adds the keyword and uses search_init, leaving the search and refresh
        // buttons as they are. Every other start uses init and shows both buttons.
        if (Util.IsEmpty(intent.getStringExtra("START_MODE")).equals("SEARCH_CONTENT_LIST")) {
            hashParams.put("keyword", intent.getStringExtra("keyword"));
            search_init(URL.CHANNEL, hashParams);
        } else {
            // Banner extras are forwarded only when banner is present. bannertype and banneraction
            // default to an empty string, and banneraction is looked at only when bannertype is
            // given. bannerResolution is passed exactly as it arrives in the intent.
            if (intent.getStringExtra("banner") != null) {
                hashParams.put("banner", intent.getStringExtra("banner"));
                hashParams.put("bannerResolution", intent.getStringExtra("bannerResolution"));
                if (intent.getStringExtra("bannertype") != null) {
                    hashParams.put("bannertype", intent.getStringExtra("bannertype"));
                    if (intent.getStringExtra("banneraction") != null) {
                        hashParams.put("banneraction", intent.getStringExtra("banneraction"));
                    } else {
                        hashParams.put("banneraction", "");
                    }
                } else {
                    hashParams.put("bannertype", "");
                }
            }
            init(URL.CHANNEL, hashParams);
            btnSearchRight.setVisibility(View.VISIBLE);
            btnRefreshLeft.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        // 508 is the password dialog started by actionChannelToGo and 505 is the login dialog
        // started by onClick; result 602 continues by clicking the detail area again. For 505
        // without RETURN_CH_POSITION the app switches to the tab saved in navigationBackup
        // instead. The superclass still receives every result afterwards.
        switch (requestCode) {
        case 508:
            if (resultCode == 602) {
                if (mLayoutDetail != null)
                    mLayoutDetail.performClick();
            }
            break;
        case 505:
            if (resultCode == 602) {
                if (data != null && data.getIntExtra("RETURN_CH_POSITION", -1) != -1) {
                    if (mLayoutDetail != null)
                        mLayoutDetail.performClick();
                } else {
                    ActMain.setCurrentTab(m_context, navigationBackup.tabIndex);
                }
            }
            break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected String getItemGuid(JSONObject json) throws JSONException {
        // Channel items are identified by ch_guid; an item without it throws JSONException to the
        // caller.
        return json.getString("ch_guid");
    }

    /**
     * This function is used to set the text of the view in detail area.
     * 
     * @param jOneItem = the JSONObject of a channel item
     */
    private void setDetailTextView(JSONObject jOneItem) {
        // Each of the four texts is hidden when its value is empty and otherwise shown, with an
        // optional colour taken from the item's design object. An unparsable colour string is
        // swallowed by the empty catch. When no colour is given, the view keeps whatever colour it
        // already had.
        JSONObject jDesign = JSONParser.getJSONObject(jOneItem, "design");

        // set the channel title
        if (JSONParser.getJSONString(jOneItem, "ch_name").equals("")) {
            mTxtTitle.setVisibility(View.GONE);
        } else {
            mTxtTitle.setVisibility(View.VISIBLE);
            mTxtTitle.setText(JSONParser.getJSONString(jOneItem, "ch_name"));
            if (!JSONParser.getJSONString(jDesign, "color_ch_title").equals("")) {
                try {
                    mTxtTitle.setTextColor(Color.parseColor(JSONParser.getJSONString(jDesign, "color_ch_title")));
                } catch (Exception e) {
                }
            }
        }

        // set the channel type
        if (JSONParser.getJSONString(jOneItem, "ch_type_desc").equals("")) {
            mTxtChType.setVisibility(View.GONE);
        } else {
            mTxtChType.setVisibility(View.VISIBLE);
            mTxtChType.setText(JSONParser.getJSONString(jOneItem, "ch_type_desc"));
            if (!JSONParser.getJSONString(jDesign, "color_ch_type").equals("")) {
                try {
                    mTxtChType.setTextColor(Color.parseColor(JSONParser.getJSONString(jDesign, "color_ch_type")));
                } catch (Exception e) {
                }
            }
        }

        // set the content count
        if (JSONParser.getJSONString(jOneItem, "ct_total_count").equals("")) {
            mTxtCtCnt.setVisibility(View.GONE);
        } else {
            mTxtCtCnt.setVisibility(View.VISIBLE);
            mTxtCtCnt.setText(JSONParser.getJSONString(jOneItem, "ct_total_count"));
            if (!JSONParser.getJSONString(jDesign, "color_ct_cnt").equals("")) {
                try {
                    mTxtCtCnt.setTextColor(Color.parseColor(JSONParser.getJSONString(jDesign, "color_ct_cnt")));
                } catch (Exception e) {
                }
            }
        }

        // set the last update date
        if (JSONParser.getJSONString(jOneItem, "ct_last_update_date").equals("")) {
            mTxtCtLastUpdate.setVisibility(View.GONE);
        } else {
            mTxtCtLastUpdate.setVisibility(View.VISIBLE);
            mTxtCtLastUpdate.setText(JSONParser.getJSONString(jOneItem, "ct_last_update_date"));
            if (!JSONParser.getJSONString(jDesign, "color_ch_update_date").equals("")) {
                try {
                    mTxtCtLastUpdate.setTextColor(Color.parseColor(JSONParser.getJSONString(jDesign, "color_ch_update_date")));
                } catch (Exception e) {
                }
            }
        }

        // The divider is shown when at least one of the four info texts is visible, and hidden
        // only when all four are gone.
        if (mTxtTitle.getVisibility() == View.VISIBLE || mTxtChType.getVisibility() == View.VISIBLE || mTxtCtCnt.getVisibility() == View.VISIBLE
                || mTxtCtLastUpdate.getVisibility() == View.VISIBLE) {
            mDivideInfo.setVisibility(View.VISIBLE);
        } else {
            mDivideInfo.setVisibility(View.GONE);
        }
    }

    /**
     * This function is used to set how the detailed area is shown.
     * 
     * @param v = The clicked pager item view
     * @param position = The position of the list item
     */
    private void setDetailDesign(View v, final int position) {
        // Fills the detail texts first, then the large thumbnail and the live badge, reusing the
        // pager cell's own views where it can.
        setDetailTextView(listItems.get(position));

        // show or hide the channel thumbnail
        if (mProgressCircle.getVisibility() == View.VISIBLE) {
            mProgressCircle.setVisibility(View.GONE);
        }
        if (mImgChannelLive.getVisibility() == View.VISIBLE) {
            mImgChannelLive.setVisibility(View.GONE);
        }
        WebImage mImgThumb = (WebImage) v.findViewById(R.id.imgThumb);
        ImageView mImgLive = (ImageView) v.findViewById(R.id.imgLive);
        // If the cell's thumbnail has not loaded yet, ch_thumb_300 is downloaded into the detail
        // image and the progress circle stays up until the listener reports completion. Otherwise
        // the bitmap already in the cell is reused and no download happens.
        if (!mImgThumb.isLoad()) {
            mProgressCircle.setVisibility(View.VISIBLE);
            mImgChannel.setImageBitmap(null);
            mImgChannel.load(JSONParser.getJSONString(listItems.get(position), "ch_thumb_300"), true, true);
            mImgChannel.listener = new WebImage.WebImageListener() {
                @Override
                public void onLoadCompleted(WebImage v, boolean success) {
                    mProgressCircle.setVisibility(View.GONE);
                }
            };
        } else {
            Bitmap tempThumb = ((BitmapDrawable) mImgThumb.getDrawable()).getBitmap();
            if (tempThumb != null) {
                mImgChannel.setImageBitmap(tempThumb);
            }
        }
        // The detail badge mirrors the cell's live icon. A Boolean tag picks the on or off icon,
        // and any other tag keeps the previous image resource. An alpha of 160 out of 255 draws
        // the badge partly transparent.
        if (mImgLive.getVisibility() == View.VISIBLE) {
            if (mImgLive.getTag() instanceof Boolean) {
                if ((Boolean) mImgLive.getTag()) {
                    mImgChannelLive.setImageResource(R.drawable.icon_live);
                } else {
                    mImgChannelLive.setImageResource(R.drawable.icon_live_off);
                }
            }
            mImgChannelLive.setVisibility(View.VISIBLE);
            mImgChannelLive.setAlpha(160);
        } else {
            mImgChannelLive.setVisibility(View.GONE);
        }
    }

    /**
     * This function is used to get the channel type of a channel item.
     * 
     * @param json = the JSONObject of a channel item
     * @return The channel type, or null if ch_type is missing
     */
    private ActChannel.ChannelType getChannelType(JSONObject json) {
        // Maps ch_type codes: G, live_video, live_audio, FB, TT and RS each get their own type,
        // and any other code falls back to GENERAL. A missing ch_type makes getString throw, and
        // the empty catch leaves the result null.
        ActChannel.ChannelType value = null;
        try {
            String sType = json.getString("ch_type");
            value =
                    sType.equals("G") ? ActChannel.ChannelType.GENERAL : sType.equals("live_video") ? ActChannel.ChannelType.LIVE_VIDEO
                            : sType.equals("live_audio") ? ActChannel.ChannelType.LIVE_AUDIO : sType.equals("FB") ? ActChannel.ChannelType.FACEBOOK
                                    : sType.equals("TT") ? ActChannel.ChannelType.TWITTER : sType.equals("RS") ? ActChannel.ChannelType.RSS : ActChannel.ChannelType.GENERAL;
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * Opens the channel's url in ActHtml; this is used both for general channels that carry a url
     * and for FB, TT and RS channels. A missing url or ch_name throws, which is printed, and
     * nothing is started.
     */
    private void startHtmlChannelsHome(JSONObject jChannelInfos) {
        try {
            Intent intent = new Intent(this, ActHtml.class);
            intent.putExtra("linkUrl", jChannelInfos.getString("url"));
            intent.putExtra("title", jChannelInfos.getString("ch_name"));
            intent.putExtra("parent_name", navigationBackup.title);
            intent.putExtra("tab_name", navigationBackup.strTabName);
            intent.putExtra("categoryIdx", navigationBackup.categoryIdx);
            startActivityForResult(intent, 0);
            overridePendingTransition(0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a channel home. ch_style "2" selects the download home, which also gets CH_DOWN_ON
     * when security.down is "true" in any letter case. Every other style uses the normal home.
     */
    private void startChannelsHome(JSONObject json) {
        Intent i;

        try {
            if (JSONParser.getJSONString(json, "ch_style").equals("2")) {
                i = new Intent(this, ActDownloadHome.class);
                if (JSONParser.getJSONString(JSONParser.getJSONObject(json, "security"), "down").toLowerCase(Locale.ENGLISH).equals("true")) {
                    i.putExtra("CH_DOWN_ON", true);
                }
            } else {
                i = new Intent(this, ActHome.class);
            }

            // title and parent_name both receive the navigation title, and ch_type is always sent
            // as "G" whatever the item's own type.
            i.putExtra("title", navigationBackup.title);
            i.putExtra("parent_name", navigationBackup.title);
            i.putExtra("tab_name", navigationBackup.strTabName);
            i.putExtra("categoryIdx", navigationBackup.categoryIdx);
            i.putExtra("st_guid", Config.station.getString("st_guid"));
            i.putExtra("ch_type", "G");
            // A missing ch_guid, ch_thumbnail, ch_name or st_name throws into the outer empty
            // catch, so the screen silently does not open.
            i.putExtra("ch_guid", json.getString("ch_guid"));
            i.putExtra("home_type", "homeOfChannel");
            i.putExtra("ch_thumbnail", json.getString("ch_thumbnail"));
            i.putExtra("ch_name", json.getString("ch_name"));
            i.putExtra("st_name", json.getString("st_name"));
            String possibleUploadFromChannelList = null;
            // post is optional; it is forwarded as possible_upload only when the item has it.
            try {
                possibleUploadFromChannelList = json.getString("post");
            } catch (Exception e) {
            }
            if (null != possibleUploadFromChannelList) {
                i.putExtra("possible_upload", possibleUploadFromChannelList);
            }
            startActivityForResult(i, 0);
            overridePendingTransition(0, 0);
        } catch (Exception e) {
        }
    }

    /**
     * The player activity is instantiated only to obtain its class for the intent. Content types
     * other than video and audio return without launching anything.
     */
    private void startLivePlayer(JSONObject json, String ct_type) {
        try {
            Activity activity = null;
            switch (Common.S2CT(ct_type)) {
            case CT_VIDEO:
                activity = new ActLiveVideoPlayer();
                break;
            case CT_AUDIO:
                activity = new ActLiveAudioPlayer();
                break;
            default:
                return;
            }

            Intent i = new Intent(this, activity.getClass());
            i.putExtra("tab_name", navigationBackup.strTabName);
            i.putExtra("categoryIdx", navigationBackup.categoryIdx);
            i.putExtra("parent_name", navigationBackup.title);
            i.putExtra("ch_guid", json.getString("ch_guid"));
            i.putExtra("SENDER", ActLiveAudioPlayer.SENDER_TYPE.CHANNEL.value());
            startActivityForResult(i, 0);
            overridePendingTransition(0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the detail screen from ct_type. For video and audio, data[0].live equal to "true"
     * selects the live player with ct_guid; otherwise the detail screen receives the whole item
     * JSON. For any other ct_type no intent is built, the resulting exception is caught below, and
     * nothing opens.
     */
    private void onContentsClickAction(JSONObject json) {
        try {
            Intent i = null;
            Common.CT_TYPE ct_type = Common.S2CT(json.getString("ct_type"));
            boolean isLive = false;

            if (Common.CT_TYPE.CT_VIDEO == ct_type || Common.CT_TYPE.CT_AUDIO == ct_type) {
                JSONArray jArray = json.getJSONArray("data");
                JSONObject jo = jArray.getJSONObject(0);
                isLive = jo.getString("live").equals("true") ? true : false;
                if (isLive) {
                    if (Common.CT_TYPE.CT_VIDEO == ct_type) {
                        i = new Intent(this, ActLiveVideoPlayer.class);
                    } else {
                        i = new Intent(this, ActLiveAudioPlayer.class);
                    }
                    i.putExtra("SENDER", ActLiveAudioPlayer.SENDER_TYPE.HOME.value());
                    i.putExtra("ct_guid", json.getString("ct_guid"));
                } else {
                    if (Common.CT_TYPE.CT_VIDEO == ct_type) {
                        i = new Intent(this, ActDetailVideo.class);
                    } else {
                        i = new Intent(this, ActDetailAudio.class);
                    }
                }
            } else if (Common.CT_TYPE.CT_PICTURE == ct_type) {
                i = new Intent(this, ActDetailPicture.class);
            } else if (Common.CT_TYPE.CT_TEXT == ct_type) {
                i = new Intent(this, ActDetailText.class);
            } else if (Common.CT_TYPE.CT_PDF == ct_type) {
                i = new Intent(this, ActDetailPDF.class);
            } else if (Common.CT_TYPE.CT_Album == ct_type) {
                i = new Intent(this, ActDetailAlbum.class);
            }

            // Only non-live screens receive the item JSON. Live playback needs the network, so
            // with no connection an alert is shown and nothing is started.
            if (!isLive) {
                i.putExtra("item", json.toString());
            } else {
                if (Common.NETWORK_NOT_CONNECTED) {
                    // no network message
                    Common.alertDialogOkMessage_Show(R.string.failure_of_network_title, R.string.failure_of_network_message, this, false);
                    return;
                }
            }

            i.putExtra("parent_name", navigationBackup.title);
            i.putExtra("tab_name", navigationBackup.strTabName);
            i.putExtra("categoryIdx", navigationBackup.categoryIdx);
            startActivityForResult(i, 0);
            overridePendingTransition(0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs on a new thread because the home request below blocks. handlerMessage gets arg1 1
     * before the request and arg1 0 on each branch after the response arrives.
     */
    private void actionChannelToGo(final JSONObject chJson) {
        new Thread(new Runnable() {
            public void run() {
                handlerMessage.sendMessage(Message.obtain(handlerMessage, 0, 1, 0));

                // Page 1 is requested with cpp 2; the answer is then checked for exactly one item.
                int page = 1;
                String ch_type = "G";

                HashMap<String, String> params = new HashMap<String, String>();
                try {
                    params.put("st_guid", Config.station.getString("st_guid"));
                    params.put("ch_type", ch_type);
                    params.put("ch_guid", JSONParser.getJSONString(chJson, "ch_guid"));
                    params.put("page", Integer.toString(page));
                    params.put("cpp", Integer.toString(2));
                    params.put("device", "android");
                    params.put("app_type", Config.getAppTypeName());
                    params.put("ver", "11");
                    params.put("in_design", "true");
                } catch (Exception e) {
                }

                // The cookie stored for the group login URL is parsed for the app domain and sent
                // with the request.
                final String cookie = Util.getCookie(getApplicationContext(), URL.GROUP_LOGIN_FOR_APP);
                Cookie[] cookies = Util.parseCookieString(cookie, URL.DOMAIN);
                String strResult = HttpRequest.getString(m_context, URL.HOME, HttpRequest.Method.GET, params, false, false, cookies);

                JSONObject jstrings = JSONParser.getJSONObject(strResult);
                String resultCode = HttpRequest.getWelvivanAPI2ResultCode(jstrings);

                // Result code 355 opens the password dialog with request code 508. A 602 result
                // there makes onActivityResult click the detail area again, which repeats this
                // lookup.
                if (resultCode.equals("355")) { // password required
                    handlerMessage.sendMessage(Message.obtain(handlerMessage, 0, 0, 0));
                    Intent i = new Intent(m_context, TransparentPasswordDialog.class);
                    i.putExtra("ch_guid", JSONParser.getJSONString(chJson, "ch_guid"));
                    startActivityForResult(i, 508);
                } else {
                    JSONArray jstrings2 = JSONParser.getJSONArray(jstrings, "items");
                    if (null != jstrings2 && jstrings2.length() > 0) {
                        // Exactly one item, on a channel whose post is not "true", is opened
                        // directly instead of the channel home. A text item with html or html-map
                        // description goes straight to ActDetailText, and everything else goes
                        // through onContentsClickAction. Its content count is then updated through
                        // the API singleton.
                        if (jstrings2.length() == 1 && !JSONParser.getJSONString(chJson, "post").equals("true")) {
                            JSONObject jstring = JSONParser.getJSONObject(jstrings2, 0);

                            if (JSONParser.getJSONString(jstring, "ct_type").equals("text")
                                    && (JSONParser.getJSONString(jstring, "desc_mime").equals("html") || JSONParser.getJSONString(jstring, "desc_mime")
                                            .equals("html-map"))) {
                                Intent intent = new Intent(getApplicationContext(), ActDetailText.class);
                                intent.putExtra("item", jstring.toString());
                                intent.putExtra("parent_name", navigationBackup.title);
                                intent.putExtra("tab_name", navigationBackup.strTabName);
                                intent.putExtra("categoryIdx", navigationBackup.categoryIdx);
                                startActivityForResult(intent, 0);
                                overridePendingTransition(0, 0);
                            } else {
                                onContentsClickAction(jstring);
                            }

                            WelvivanAPI2.getInstance(m_context).setContentCount(jstring);
                            handlerMessage.sendMessage(Message.obtain(handlerMessage, 0, 0, 0));
                        } else {
                            handlerMessage.sendMessage(Message.obtain(handlerMessage, 0, 0, 0));
                            startChannelsHome(chJson);
                        }
                    } else { // no items
                        handlerMessage.sendMessage(Message.obtain(handlerMessage, 0, 0, 0));
                        startChannelsHome(chJson);
                    }
                }
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        // Refresh reloads the list. The detail area opens the selected channel, if there is one.
        // Any other view is handled by the superclass.
        if (btnRefreshLeft == v) {
            update();
        } else if (mLayoutDetail == v) {
            if (mClickedPosition != -1) {
                try {
                    final JSONObject selJsonItem = listItems.get(mClickedPosition);
                    final JSONObject jSecurity = JSONParser.getJSONObject(selJsonItem, "security");
                    String type = JSONParser.getJSONString(jSecurity, "type");
                    // A channel whose security type is login, opened without a login, shows the
                    // login dialog with the selected position. Result 602 under request code 505
                    // then continues through onActivityResult.
                    if (type.equals("login") && Util.isLogin(m_context) == false) {
                        Intent login_Intent = new Intent(m_context, TransparentLoginDialog.class);
                        login_Intent.putExtra("RETURN_CH_POSITION", mClickedPosition);
                        startActivityForResult(login_Intent, 505);
                    } else {
                        final ActChannel.ChannelType chType = getChannelType(selJsonItem);
                        switch (chType) {
                        // A general channel with a non-empty url opens as HTML. An empty url, or
                        // none at all (getString throws), resolves the channel through
                        // actionChannelToGo.
                        case GENERAL:
                            try {
                                if (!Util.IsEmpty(selJsonItem.getString("url")).equals(""))
                                    startHtmlChannelsHome(selJsonItem);
                                else
                                    actionChannelToGo(selJsonItem);
                            } catch (Exception e) {
                                actionChannelToGo(selJsonItem);
                            }
                            break;
                        case LIVE_VIDEO:
                            startLivePlayer(selJsonItem, "video");
                            break;
                        case LIVE_AUDIO:
                            startLivePlayer(selJsonItem, "audio");
                            break;
                        case FACEBOOK:
                        case TWITTER:
                        case RSS:
                            startHtmlChannelsHome(selJsonItem);
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            super.onClick(v);
        }

    }

    @Override
    protected void resetClickedPosition() {
        // Clears the selection, so detail clicks do nothing until an item is tapped again, and the
        // next item tap only refreshes the detail area.
        mClickedPosition = -1;
    }
}

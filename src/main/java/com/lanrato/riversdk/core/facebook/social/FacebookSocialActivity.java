/*
 * Activity for the Facebook social centre. onCreate reads the two extras, starts the Facebook
 * wrapper, wires the close and action buttons, builds three menu rows and selects the friends row.
 * selectItem switches between a friends-list panel and a tips-plus-button panel, and it records
 * the chosen row in selectedItem, so the one action button either invites or shares. Facebook
 * results reach the screen through showTips and showToast, which post to the UI thread.
 * onActivityResult forwards results to the wrapper so that its login and dialogs can complete.
 */
package com.lanrato.riversdk.core.facebook.social;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.core.facebook.manager.FacebookManager;
import com.lanrato.riversdk.core.facebook.social.model.Friend;
import com.lanrato.riversdk.core.facebook.social.model.SocialItemParams;
import com.lanrato.riversdk.core.facebook.social.view.SocialItemView;
import com.lanrato.riversdk.core.share.ShareAwardInfo;
import com.lanrato.riversdk.core.share.callback.ShareCallback;
import com.lanrato.riversdk.functions.facebook.FacebookWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Facebook social centre: a menu of SocialItemView rows (friends who play, invite friends, share
 * for an award) beside the panel of the chosen row. Extras: "PARAMS_BUNDLE" {serverId, roleId,
 * roleName, appId} and "REQUEST_BUNDLE" {FBSOCIAL_APP_HOST, SECRETKEY} for the award share.
 */
public class FacebookSocialActivity extends Activity {

    private static final String TAG = "FacebookSocialActivity";

    /**
     * These indexes match the order in which addMenuItems adds the rows, so a row's position is
     * its id.
     */
    private static final int ITEM_FRIENDS = 0;
    private static final int ITEM_INVITE = 1;
    private static final int ITEM_SHARE = 2;

    /**
     * friends stays parallel to friendsAdapter: entry i of friends is the person shown in list row
     * i.
     */
    private final List<SocialItemView> itemViews = new ArrayList<>();
    private final List<Friend> friends = new ArrayList<>();
    private Bundle params;
    private Bundle requestParams;
    private TextView tvTips;
    private ListView lvFriends;
    private Button btnAction;
    private ArrayAdapter<String> friendsAdapter;
    /**
     * -1 until onCreate selects the friends row. The action button acts only on the invite and
     * share values.
     */
    private int selectedItem = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutId(this, "i1_sdk_fb_social_activity"));

        // A missing PARAMS_BUNDLE becomes an empty Bundle, so later getString calls return null
        // instead of throwing. REQUEST_BUNDLE may stay null; shareForAward handles that case.
        params = getIntent().getBundleExtra("PARAMS_BUNDLE");
        requestParams = getIntent().getBundleExtra("REQUEST_BUNDLE");
        if (params == null) {
            params = new Bundle();
        }
        try {
            // appId is null when PARAMS_BUNDLE lacks it.
            FacebookWrapper.getInstance().init(this, params.getString("appId"));
        } catch (RuntimeException e) {
            // Each Facebook call then reports the failure itself.
            LogHelper.e(TAG, "Facebook SDK could not start: " + e);
        }

        tvTips = (TextView) findViewById(ResourceUtils.getResourceId(this, "tv_social_tips"));
        lvFriends = (ListView) findViewById(ResourceUtils.getResourceId(this, "lv_social_friends"));
        btnAction = (Button) findViewById(ResourceUtils.getResourceId(this, "btn_social_action"));
        // The adapter holds names only; the other fields of each friend stay in friends.
        friendsAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        lvFriends.setAdapter(friendsAdapter);

        findViewById(ResourceUtils.getResourceId(this, "btn_social_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is hidden while the friends row is chosen, so clicks come only from
                // the invite or share panels.
                if (selectedItem == ITEM_INVITE) {
                    inviteFriends();
                } else if (selectedItem == ITEM_SHARE) {
                    shareForAward();
                }
            }
        });

        addMenuItems((ViewGroup) findViewById(ResourceUtils.getResourceId(this, "ll_social_menu")));
        selectItem(ITEM_FRIENDS);
    }

    private void addMenuItems(ViewGroup menu) {
        // Only the first row starts selected and none shows a red point. The order friends,
        // invite, share has to match the ITEM constants, because a row's index is what selectItem
        // receives.
        SocialItemParams[] items = {
                new SocialItemParams("i1_sdk_fb_social_friends_icon", "i1_sdk_fb_social_friends", true, false),
                new SocialItemParams("i1_sdk_fb_social_invite_icon", "i1_sdk_fb_social_invite", false, false),
                new SocialItemParams("i1_sdk_fb_social_share_icon", "i1_sdk_fb_social_share", false, false)
        };
        for (int i = 0; i < items.length; i++) {
            // Copied to a final local so that each listener captures its own value, e.g. the third
            // row selects 2.
            final int index = i;
            SocialItemView itemView = new SocialItemView(this, items[i]);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectItem(index);
                }
            });
            menu.addView(itemView);
            itemViews.add(itemView);
        }
    }

    /**
     * Marks the row and shows its panel; the friends panel loads the list each time it is chosen.
     */
    private void selectItem(int index) {
        selectedItem = index;
        // Every row is redrawn, so exactly one row is shown as chosen.
        for (int i = 0; i < itemViews.size(); i++) {
            itemViews.get(i).changeDisplayItemView(i == index);
        }
        // Friends shows the list without the button; invite and share show the button without the
        // list.
        lvFriends.setVisibility(index == ITEM_FRIENDS ? View.VISIBLE : View.GONE);
        btnAction.setVisibility(index == ITEM_FRIENDS ? View.GONE : View.VISIBLE);
        if (index == ITEM_FRIENDS) {
            loadFriends();
        } else if (index == ITEM_INVITE) {
            tvTips.setText(ResourceUtils.getString(this, "i1_sdk_fb_social_invite_tips"));
            btnAction.setText(ResourceUtils.getString(this, "i1_sdk_fb_social_invite"));
        } else {
            tvTips.setText(ResourceUtils.getString(this, "i1_sdk_fb_social_share_tips"));
            btnAction.setText(ResourceUtils.getString(this, "i1_sdk_fb_social_share"));
        }
    }

    private void loadFriends() {
        tvTips.setText(ResourceUtils.getString(this, "i1_sdk_fb_social_loading"));
        // The in-game friends request is made only after this login succeeds. Login failure or
        // cancel leaves a message in the tips text.
        FacebookWrapper.getInstance().facebookLogin(this, true, FacebookWrapper.LOGIN_REUSE_SESSION,
                new FacebookWrapper.FBCallback<Bundle>() {
                    @Override
                    public void onSuccess(Bundle user) {
                        FacebookWrapper.getInstance().facebookGetInGameFriendsInfo(new FacebookWrapper.FBCallback<Bundle[]>() {
                            @Override
                            public void onSuccess(Bundle[] bundles) {
                                showFriends(bundles);
                            }

                            @Override
                            public void onFailed(int code, String msg) {
                                showTips(msg);
                            }

                            @Override
                            public void onCancel() {
                                showTips(ResourceUtils.getString(FacebookSocialActivity.this, "r1_user_cancel"));
                            }
                        });
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        showTips(msg);
                    }

                    @Override
                    public void onCancel() {
                        showTips(ResourceUtils.getString(FacebookSocialActivity.this, "r1_user_cancel"));
                    }
                });
    }

    private void showFriends(Bundle[] bundles) {
        // Both lists are cleared first, so the reload that runs on every selection of the row
        // replaces the entries instead of appending to them.
        friends.clear();
        friendsAdapter.clear();
        for (Bundle bundle : bundles) {
            Friend friend = new Friend();
            friend.setToken(bundle.getString("inviteToken"));
            friend.setName(bundle.getString("name"));
            friend.setPicture(bundle.getString("picture"));
            friend.setFbId(bundle.getString("fbid"));
            friends.add(friend);
            friendsAdapter.add(friend.getName());
        }
        friendsAdapter.notifyDataSetChanged();
        // An empty result shows the empty-list hint; otherwise the tips text is cleared to "".
        showTips(friends.isEmpty() ? ResourceUtils.getString(this, "i1_sdk_fb_social_friends_empty") : "");
    }

    /**
     * Game request to the friends the user picks in Facebook's dialog.
     */
    private void inviteFriends() {
        // The outcome is shown only as a toast, and the panel text stays as it was.
        FacebookWrapper.getInstance().facebookInviteFriends(this,
                ResourceUtils.getString(this, "i1_sdk_fb_social_invite_message"),
                ResourceUtils.getString(this, "i1_sdk_fb_social_invite_title"), null,
                new FacebookWrapper.FBCallback<Bundle>() {
                    @Override
                    public void onSuccess(Bundle result) {
                        showToast(ResourceUtils.getString(FacebookSocialActivity.this, "i1_sdk_fb_social_invite_success"));
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        showToast(msg);
                    }

                    @Override
                    public void onCancel() {
                        showToast(ResourceUtils.getString(FacebookSocialActivity.this, "r1_user_cancel"));
                    }
                });
    }

    /**
     * Facebook share with award for the role; no award id is sent, so the social host picks the
     * social centre's award.
     */
    private void shareForAward() {
        try {
            // init throws on an empty host or key. An absent REQUEST_BUNDLE is replaced by an
            // empty Bundle, so it fails the same way and shows the invalid-params toast.
            FacebookManager.getInstance().init(requestParams == null ? new Bundle() : requestParams);
        } catch (IllegalArgumentException e) {
            showToast(ResourceUtils.getString(this, "r1_social_invalid_params"));
            return;
        }
        // The role values come from PARAMS_BUNDLE and are null when it lacked them.
        ShareAwardInfo awardInfo = new ShareAwardInfo(params.getString("serverId"), params.getString("roleId"),
                params.getString("roleName"), "");
        // A null imagePath selects the link share. Every result, success or failure, is shown only
        // as its message in a toast.
        FacebookManager.getInstance().shareContent(this, awardInfo, null, new ShareCallback() {
            @Override
            public void onFinished(int resultCode, String message) {
                showToast(message);
            }
        });
    }

    private void showTips(final String tips) {
        // Posted so that callers on any thread can update the tips text.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvTips.setText(tips);
            }
        });
    }

    private void showToast(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.toastByData(FacebookSocialActivity.this, message);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so that the Facebook login and dialogs started from this activity receive
        // their results.
        FacebookWrapper.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}

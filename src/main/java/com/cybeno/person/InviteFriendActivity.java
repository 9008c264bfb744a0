/*
 * Lists the friends the user has invited, loading pages from the server into one ListView. Loads
 * run through the handler: a getList message calls getInviteList(), which shows CacheUtils.mDialog
 * and POSTs userId, login and CacheUtils.PageNo. On success it either replaces the list or appends
 * a page, depending on CacheUtils.FreshState. Nothing here resets FreshState or PageNo, so the
 * first load uses whatever those shared static fields hold when onCreate runs.
 */
package com.cybeno.person;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;
import com.cybeno.adapter.InviteFriendListAdapter;
import com.cybeno.bean.Common;
import com.cybeno.bean.Invite;
import com.cybeno.micangduobao.R;
import com.cybeno.tool.CacheUtils;
import com.cybeno.tool.MyTools;
import com.cybeno.tool.NetUtils;

import java.util.List;

/*** 邀请好友
 */
public class InviteFriendActivity extends Activity {

    private Context mContext;
    private Invite mInvite;
    private Common mCommon;
    @ViewInject(R.id.lv_inviteFriend)
    private ListView lv_inviteFriend;

    @ViewInject(R.id.srl_invite)
    private SwipeRefreshLayout srl_invite;
    private InviteFriendListAdapter mAdapter;
    private List<Invite.InviteInfo> mInfos;
    /**
     * Message code that the handler maps to getInviteList(); it is also handed to
     * NetUtils.Refresh.
     */
    private final int getList = 1;

    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case getList:
                    getInviteList();
                    break;

                default:
                    break;
            }
            return false;

        }
    });

    @Override
    @SuppressLint("InlinedApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.person_invite_friend);
        CacheUtils.CommonInit(this);
        mContext = this;
        // The first load is queued before the refresh wiring; it runs after onCreate returns and
        // the message loop reaches it.
        handler.sendEmptyMessage(getList);
        NetUtils.Refresh(srl_invite, handler, getList, lv_inviteFriend, mContext);
    }


    private void getInviteList() {
        // The dialog is dismissed at the start of onSuccess, before the response code is checked.
        CacheUtils.mDialog.show();
        String url = "https://api.shop.example/users/user/invite";
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", CacheUtils.userId);
        params.addBodyParameter("login", CacheUtils.login);
        params.addBodyParameter("pageNo", String.valueOf(CacheUtils.PageNo));

        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                CacheUtils.mDialog.dismiss();
                // Parsed first as Common for code and errorDescription, then as Invite on code 0.
                mCommon = JSON.parseObject(responseInfo.result, Common.class);
                switch (mCommon.code) {
                    case 0:
                        mInvite = JSON.parseObject(responseInfo.result, Invite.class);
                        // A fresh load swaps in a new list and adapter and clears FreshState.
                        // Later pages are added to that same list, so appending needs an earlier
                        // fresh load to have set mInfos and mAdapter.
                        if (CacheUtils.FreshState == true) {
                            mInfos = mInvite.dataObject;
                            mAdapter = new InviteFriendListAdapter(mContext, mInfos);
                            lv_inviteFriend.setAdapter(mAdapter);
                            CacheUtils.FreshState = false;
                        } else {
                            List<Invite.InviteInfo> moreInfos = mInvite.dataObject;
                            mInfos.addAll(moreInfos);
                            mAdapter.notifyDataSetChanged();
                        }

                        break;
                    // Code 1 only shows the message and leaves the list unchanged; code 2 goes to
                    // NetUtils.LoginTimeOut.
                    case 1:
                        MyTools.showTextToast(mContext, mCommon.errorDescription);
                        break;
                    case 2:
                        NetUtils.LoginTimeOut(InviteFriendActivity.this, mCommon);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                NetUtils.OutLine(InviteFriendActivity.this);
            }
        });
    }

    public void Back(View v) {
        finish();
    }

    /**
     * MobclickAgent.onResume and onPause are kept in pairs for Umeng session tracking.
     */
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}

/*
 * Shows the user's 拍宝 records in one ListView, filtered by one of four tabs, and opens a detail
 * screen for a tapped row. Every load goes through the handler: a getList message calls getList(),
 * which POSTs userId, login, the tab type and CacheUtils.PageNo. The response then either replaces
 * the list, when CacheUtils.FreshState is true, or appends a page to it. FreshState and PageNo are
 * static fields shared through CacheUtils, so onResume and the tab buttons set FreshState to true
 * and PageNo to 1 before sending the message to get a first page. The static type field picks both
 * the request filter and which of the two adapters is used.
 */
package com.cybeno.person;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;
import com.cybeno.adapter.IndianaRecordListAdapter;
import com.cybeno.adapter.IndianaRecordUndoneListAdapter;
import com.cybeno.bean.Common;
import com.cybeno.bean.IndianaRecord;
import com.cybeno.goods.GoodsOfCommonActivity;
import com.cybeno.goods.GoodsOfCompleteActivity;
import com.cybeno.micangduobao.R;
import com.cybeno.tool.CacheUtils;
import com.cybeno.tool.MyTools;
import com.cybeno.tool.NetUtils;

import java.util.List;

/*** 拍宝记录
 */
public class IndianaRecordActivity extends Activity implements View.OnClickListener {
    /**
     * Set to this activity in onCreate; the HTTP callback uses it for toasts and for building
     * adapters.
     */
    private Context mContext;

    @ViewInject(R.id.lv_indianaRecord)
    private ListView lv_indianaRecord;

    @ViewInject(R.id.srl_indianaRecord)
    private SwipeRefreshLayout srl_indianaRecord;

    @ViewInject(R.id.btn_indiana_all)
    private Button btn_indiana_all;

    @ViewInject(R.id.btn_indiana_done)
    private Button btn_indiana_done;

    @ViewInject(R.id.btn_indiana_undone)
    private Button btn_indiana_undone;

    @ViewInject(R.id.btn_indiana_now)
    private Button btn_indiana_now;

    /**
     * Static, so every instance shares it and it outlives the activity; onCreate resets it to 0. 0
     * is the all tab and 1, 2, 3 match btn_indiana_done, btn_indiana_undone and btn_indiana_now; 2
     * also switches the list to IndianaRecordUndoneListAdapter.
     */
    public static int type = 0;
    private Common mCommon;
    private IndianaRecord mGoodsList;
    private Intent mIntent;
    private String url;
    /**
     * Backing list shared with whichever adapter is set. Later pages are added into this same
     * object so notifyDataSetChanged shows them, and item clicks index into it by position.
     */
    private List<IndianaRecord.IndianaRecordInfo> mGoodsListInfos;
    private IndianaRecordListAdapter mAdapter;
    private IndianaRecordUndoneListAdapter mAdapter2;
    /**
     * Message code that the handler maps to getList(); it is also handed to NetUtils.Refresh.
     */
    private final int getList = 1;

    /**
     * Sending getList goes through the message queue, so the request starts after the caller
     * returns rather than inside it. Returning false lets the Handler's own handleMessage run as
     * well, which does nothing here.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case getList:
                    getList();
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
        setContentView(R.layout.person_indiana);
        CacheUtils.CommonInit(this);
        mContext = this;
        btn_indiana_all.setOnClickListener(this);
        btn_indiana_done.setOnClickListener(this);
        btn_indiana_undone.setOnClickListener(this);
        btn_indiana_now.setOnClickListener(this);
        type = 0;
        // Passes the swipe layout, list, handler and message code to NetUtils.Refresh. The first
        // load itself comes from onResume, which runs after onCreate.
        NetUtils.Refresh(srl_indianaRecord, handler, getList, lv_indianaRecord, mContext);
        lv_indianaRecord.setOnItemClickListener(new AdapterView.OnItemClickListener() {


            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // A non-null publishTime sends the row to GoodsOfCompleteActivity with the
                // winner's details; every other row opens GoodsOfCommonActivity with progress
                // figures. Most extras are wrapped in String.valueOf, so the receiving screen
                // reads them as strings.
                if (mGoodsListInfos != null && mGoodsListInfos.get(position).indiana.publishTime != null) {
                    mIntent = new Intent(getApplicationContext(), GoodsOfCompleteActivity.class);
                    mIntent.putExtra("img", mGoodsListInfos.get(position).goodsImg);
                    mIntent.putExtra("name", mGoodsListInfos.get(position).goodsName);
                    mIntent.putExtra("luckyNumber", String.valueOf(mGoodsListInfos.get(position).indiana.luckyNumber));
                    mIntent.putExtra("user", String.valueOf(mGoodsListInfos.get(position).indiana.winUserName));
                    mIntent.putExtra("userId", String.valueOf(mGoodsListInfos.get(position).indiana.winUser));
                    mIntent.putExtra("id", String.valueOf(mGoodsListInfos.get(position).indiana.id));
                    mIntent.putExtra("join", String.valueOf(mGoodsListInfos.get(position).indiana.joinTime));
                    mIntent.putExtra("time", mGoodsListInfos.get(position).indiana.publishTime);
                    mIntent.putExtra("gid", String.valueOf(mGoodsListInfos.get(position).indiana.goodsId));
                    mIntent.putExtra("type", String.valueOf(mGoodsListInfos.get(position).indiana.type));
                    mIntent.putExtra("img2", mGoodsListInfos.get(position).userImg);
                    startActivity(mIntent);
                } else {
                    mIntent = new Intent(getApplicationContext(), GoodsOfCommonActivity.class);
                    mIntent.putExtra("img", mGoodsListInfos.get(position).goodsImg);
                    mIntent.putExtra("name", mGoodsListInfos.get(position).goodsName);
                    mIntent.putExtra("type", String.valueOf(mGoodsListInfos.get(position).indiana.type));
                    mIntent.putExtra("id", String.valueOf(mGoodsListInfos.get(position).indiana.id));
                    mIntent.putExtra("goodsId", String.valueOf(mGoodsListInfos.get(position).indiana.goodsId));
                    mIntent.putExtra("need", String.valueOf(mGoodsListInfos.get(position).indiana.totalNeedTime));
                    // Remaining count is totalNeedTime minus partTime; for example, 120 needed and
                    // 30 taken gives "90".
                    mIntent.putExtra("surplus", String.valueOf(mGoodsListInfos.get(position).indiana.totalNeedTime - mGoodsListInfos.get(position).indiana.partTime));
                    // Percent filled, truncated toward zero by the int cast: 30 / 120 * 100 = 25.0
                    // gives 25, and 1 / 3 * 100 = 33.3 gives 33. Unlike the other extras it is
                    // sent as an int. A totalNeedTime of 0 yields NaN, cast to 0, when partTime is
                    // 0, and Infinity, cast to Integer.MAX_VALUE, when partTime is positive.
                    mIntent.putExtra("plan", (int) ((double) mGoodsListInfos.get(position).indiana.partTime / (double) mGoodsListInfos.get(position).indiana.totalNeedTime * 100));
                    startActivity(mIntent);
                }

            }
        });

    }

    /**
     * Each tab sets type and resets the shared paging to a fresh first page before posting
     * getList, so the response replaces the list instead of appending to it. It then colors the
     * chosen tab #e4404b and the other three #cccccc.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_indiana_all:
                type = 0;
                CacheUtils.FreshState = true;
                CacheUtils.PageNo = 1;
                handler.sendEmptyMessage(getList);
                btn_indiana_all.setTextColor(Color.parseColor("#e4404b"));
                btn_indiana_done.setTextColor(Color.parseColor("#cccccc"));
                btn_indiana_undone.setTextColor(Color.parseColor("#cccccc"));
                btn_indiana_now.setTextColor(Color.parseColor("#cccccc"));
                break;
            case R.id.btn_indiana_done:
                type = 1;
                CacheUtils.FreshState = true;
                CacheUtils.PageNo = 1;
                handler.sendEmptyMessage(getList);
                btn_indiana_all.setTextColor(Color.parseColor("#cccccc"));
                btn_indiana_done.setTextColor(Color.parseColor("#e4404b"));
                btn_indiana_undone.setTextColor(Color.parseColor("#cccccc"));
                btn_indiana_now.setTextColor(Color.parseColor("#cccccc"));
                break;
            case R.id.btn_indiana_undone:
                type = 2;
                CacheUtils.FreshState = true;
                CacheUtils.PageNo = 1;
                handler.sendEmptyMessage(getList);
                btn_indiana_all.setTextColor(Color.parseColor("#cccccc"));
                btn_indiana_done.setTextColor(Color.parseColor("#cccccc"));
                btn_indiana_undone.setTextColor(Color.parseColor("#e4404b"));
                btn_indiana_now.setTextColor(Color.parseColor("#cccccc"));
                break;
            case R.id.btn_indiana_now:
                type = 3;
                CacheUtils.FreshState = true;
                CacheUtils.PageNo = 1;
                handler.sendEmptyMessage(getList);
                btn_indiana_all.setTextColor(Color.parseColor("#cccccc"));
                btn_indiana_done.setTextColor(Color.parseColor("#cccccc"));
                btn_indiana_undone.setTextColor(Color.parseColor("#cccccc"));
                btn_indiana_now.setTextColor(Color.parseColor("#e4404b"));
                break;

            default:
                break;
        }

    }

    /**
     * Only builds and sends the POST for the current type and page; all list and adapter state
     * changes happen in the callback.
     */
    private void getList() {
        url = "https://api.shop.example/users/user/indiana";
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", CacheUtils.userId);
        params.addBodyParameter("login", CacheUtils.login);
        // Type 0 sends an empty type value and types 1 to 3 send their digit; any other value
        // leaves the parameter out.
        switch (type) {
            case 0:
                params.addBodyParameter("type", "");
                break;
            case 1:
                params.addBodyParameter("type", "1");
                break;
            case 2:
                params.addBodyParameter("type", "2");
                break;
            case 3:
                params.addBodyParameter("type", "3");
                break;
            default:
                break;
        }

        // PageNo is read at send time from the shared CacheUtils field, so whoever posts getList
        // must set it first.
        params.addBodyParameter("pageNo", String.valueOf(CacheUtils.PageNo));
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The body is parsed twice: first as Common for code and errorDescription, then,
                // on code 0, as IndianaRecord for the rows.
                mCommon = JSON.parseObject(responseInfo.result, Common.class);
                // Code 0 carries data, 1 carries a message, 2 is passed to NetUtils.LoginTimeOut,
                // and any other code is ignored.
                switch (mCommon.code) {
                    case 0:
                        // The toast shows errorDescription even when the code is 0.
                        Toast.makeText(mContext, mCommon.errorDescription, Toast.LENGTH_SHORT).show();
                        if (type != 2) {
                            mGoodsList = JSON.parseObject(responseInfo.result, IndianaRecord.class);
                            // A fresh load replaces the list and builds a new adapter, then clears
                            // FreshState so later pages for this tab append. Appending relies on
                            // mAdapter and the list from an earlier fresh load. The type 2 branch
                            // below does the same with mAdapter2.
                            if (CacheUtils.FreshState == true) {
                                mGoodsListInfos = mGoodsList.dataObject;
                                mAdapter = new IndianaRecordListAdapter(mContext, mGoodsListInfos);
                                lv_indianaRecord.setAdapter(mAdapter);
                                CacheUtils.FreshState = false;
                            } else {
                                List<IndianaRecord.IndianaRecordInfo> moreInfos = mGoodsList.dataObject;
                                mGoodsListInfos.addAll(moreInfos);
                                mAdapter.notifyDataSetChanged();
                            }
                        } else {
                            mGoodsList = JSON.parseObject(responseInfo.result, IndianaRecord.class);
                            if (CacheUtils.FreshState == true) {
                                mGoodsListInfos = mGoodsList.dataObject;
                                mAdapter2 = new IndianaRecordUndoneListAdapter(mContext, mGoodsListInfos);
                                lv_indianaRecord.setAdapter(mAdapter2);
                                CacheUtils.FreshState = false;
                            } else {
                                List<IndianaRecord.IndianaRecordInfo> moreInfos = mGoodsList.dataObject;
                                mGoodsListInfos.addAll(moreInfos);
                                mAdapter2.notifyDataSetChanged();
                            }

                        }
                        break;
                    case 1:
                        // On code 1 during a fresh load, any earlier list is emptied in place
                        // (removeAll of itself) and the current adapter is notified, so rows from
                        // the previous tab disappear. The cast requires the ListView's adapter to
                        // be a BaseAdapter.
                        if (CacheUtils.FreshState == true && mGoodsListInfos != null) {
                            mGoodsListInfos.removeAll(mGoodsListInfos);
                            ((BaseAdapter) lv_indianaRecord.getAdapter()).notifyDataSetChanged();
                        }
                        MyTools.showTextToast(mContext, mCommon.errorDescription);
                        break;
                    case 2:
                        NetUtils.LoginTimeOut(IndianaRecordActivity.this,mCommon);
                        break;
                    default:
                        break;
                }

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A network failure goes to NetUtils.OutLine, and the list and FreshState stay as
                // they were.
                NetUtils.OutLine(IndianaRecordActivity.this);
            }
        });
    }

    /**
     * Public and taking a View so it can serve as a click handler; it just closes the screen.
     */
    public void Back(View v) {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every return to the screen reloads page 1 for the current type from scratch, and this
        // also covers the first showing after onCreate.
        CacheUtils.FreshState = true;
        CacheUtils.PageNo = 1;
        handler.sendEmptyMessage(getList);
        // MobclickAgent.onResume here and onPause below are kept in pairs for Umeng session
        // tracking.
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}

/*
 * Lists the share posts for a goods "gid" in pages. onCreate sends getList to the handler, which
 * calls getShareList2, and it gives NetUtils.Refresh the same handler and code for later pull-down
 * requests. getShareList2 posts the gid with CacheUtils.PageNo, and on code 0 the
 * CacheUtils.FreshState flag decides whether the list is replaced or the page is appended. A
 * tapped item's fields are read from ShareListAdapter.mInfos and passed as extras to
 * ShareDetailsActivity. The "name" extra is copied to the static SHAREGOODS.
 */
package com.cybeno.goods;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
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
import com.cybeno.adapter.ShareListAdapter;
import com.cybeno.bean.Common;
import com.cybeno.bean.Share;
import com.cybeno.home.ShareDetailsActivity;
import com.cybeno.micangduobao.R;
import com.cybeno.tool.CacheUtils;
import com.cybeno.tool.NetUtils;

import java.util.List;

public class GoodsOfOldActivity extends Activity {
    @ViewInject(R.id.srl_GoodsOld)
    private SwipeRefreshLayout srl_GoodsOld;
    @ViewInject(R.id.lv_goods_old)
    private ListView lv_goods_old;
    private List<Share.ShareInfo> mInfos;
    private Intent mIntent;
    private Context mContext;
    /**
     * Message code that the handler maps to getShareList2, both for the first load and for refresh
     * requests.
     */
    private final int getList = 1;
    private Share mShare;
    private Common mCommon;
    private ProgressDialog mDialog;
    private ShareListAdapter mAdapter;
    /**
     * Built on the main thread, so each load starts on the UI thread and can show the dialog
     * directly.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {

                case getList:
                    getShareList2();
                    break;
            }
            return false;
        }

    });
    // 传递商品名字的静态变量
    public static String SHAREGOODS;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_of_old);
        CacheUtils.CommonInit(this);
        // Shown at the start of every request and dismissed in both the success and failure
        // callbacks.
        mDialog = new ProgressDialog(this);
        mDialog.setMessage("请稍候");
        mIntent = this.getIntent();
        mContext = this;
        SHAREGOODS = mIntent.getStringExtra("name");
        lv_goods_old = (ListView) findViewById(R.id.lv_goods_old);
        // Requests the first page before the refresh gesture is hooked up.
        handler.sendEmptyMessage(getList);
        //下拉刷新
        NetUtils.Refresh(srl_GoodsOld, handler, getList, lv_goods_old, mContext);
        // 列表的item点击监听
        lv_goods_old.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent mIntent = new Intent(GoodsOfOldActivity.this, ShareDetailsActivity.class);
                // Item data comes from ShareListAdapter's static mInfos, not from this activity's
                // field, and position indexes into that list.
                mIntent.putExtra("user", ShareListAdapter.mInfos.get(position).userName);
                mIntent.putExtra("goodsName", ShareListAdapter.mInfos.get(position).goodsName);
                // Label prefixes are added here so ShareDetailsActivity receives text that is
                // ready to display.
                mIntent.putExtra("indianaId", "商品期号：" + ShareListAdapter.mInfos.get(position).indianaId + "");
                mIntent.putExtra("totalNeedTime", "参与人次：" + ShareListAdapter.mInfos.get(position).totalNeedTime + "");
                mIntent.putExtra("publishTime", "揭晓时间：" + ShareListAdapter.mInfos.get(position).publishTime);
                mIntent.putExtra("createTime", ShareListAdapter.mInfos.get(position).createTime);
                mIntent.putExtra("luckyNumber", "幸运号码：" + ShareListAdapter.mInfos.get(position).luckyNumber + "");
                mIntent.putExtra("content", ShareListAdapter.mInfos.get(position).content);
                mIntent.putExtra("title", ShareListAdapter.mInfos.get(position).title);
                // Image URLs go out as "img0", "img1" and so on, keyed by list index. Null entries
                // are skipped and leave a gap, so for example [a, null, c] produces only img0 and
                // img2.
                for (int i = 0; i < ShareListAdapter.mInfos.get(position).list.size(); i++) {
                    if (ShareListAdapter.mInfos.get(position).list.get(i) != null) {
                        mIntent.putExtra("img" + String.valueOf(i), ShareListAdapter.mInfos.get(position).list.get(i).imgUrl);
                    }
                }
                startActivity(mIntent);
            }
        });
    }

    private void getShareList2() {
        mDialog.show();
        RequestParams params = new RequestParams();
        String url = "http://api.lottery-shop.example/sun/share";
        params.addBodyParameter("gid", mIntent.getStringExtra("gid"));
        // The page number comes from the shared CacheUtils.PageNo; this method only reads it.
        params.addBodyParameter("pageNo", String.valueOf(CacheUtils.PageNo));
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                mDialog.dismiss();
                mCommon = JSON.parseObject(responseInfo.result,
                        Common.class);
                // Only code 0 is handled; for any other code the dialog closes and nothing else
                // changes.
                switch (mCommon.code) {
                    case 0:
                        mShare = JSON.parseObject(responseInfo.result,
                                Share.class);
                        // 获取共享列表所有的数据
                        if (CacheUtils.FreshState) {
                            mInfos = mShare.dataObject;
                            mAdapter = new ShareListAdapter(
                                    getApplicationContext(), mInfos);
                            lv_goods_old.setAdapter(mAdapter);
                            CacheUtils.FreshState = false;
                        } else {
                            // 上拉刷新传值
                            List<Share.ShareInfo> mInfos1 = mShare.dataObject;
                            // The new page is appended to mInfos, the list the adapter was built
                            // with, and the adapter is then told to redraw.
                            mInfos.addAll(mInfos1);
                            mAdapter.notifyDataSetChanged();
                        }


                        break;
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // On a network failure the dialog is dismissed, a short toast is shown, and the
                // list keeps its current contents.
                mDialog.dismiss();
                Toast.makeText(getApplicationContext(), "网络连接失败，请检查网络状态！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Has the public (View) signature that an android:onClick layout attribute needs, and closes
     * this screen.
     */
    public void Back(View v) {
        this.finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}

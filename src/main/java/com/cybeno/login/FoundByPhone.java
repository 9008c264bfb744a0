/*
 * Resets a forgotten password by phone, using up to three server calls. When the phone field loses
 * focus, Check1 posts phone and username to the validate endpoint. The SMS link reruns the local
 * checks and calls Check, which on code 0 asks NetUtils.getSMS for a "findpwd" code and starts the
 * countdown. The reset button sends phone, SMS code, both new passwords and username to
 * update_find_Pwd through Regist. All requests share one ProgressDialog and overwrite the same
 * mCommon field, and a network failure in any of them closes the screen.
 */
package com.cybeno.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;
import com.cybeno.bean.Common;
import com.cybeno.micangduobao.R;
import com.cybeno.tool.Check;
import com.cybeno.tool.MyCountDownTimer;
import com.cybeno.tool.MyTools;
import com.cybeno.tool.NetUtils;

/**
 * 找回密码
 */
public class FoundByPhone extends Activity implements View.OnClickListener, View.OnFocusChangeListener {

    @ViewInject(R.id.et_foundPwd_userId)
    private EditText et_foundPwd_userId;

    @ViewInject(R.id.et_foundPwd_phone)
    private EditText et_foundPwd_phone;

    @ViewInject(R.id.et_foundPwd_sms)
    private EditText et_foundPwd_sms;

    @ViewInject(R.id.et_foundPwd_pwd)
    private EditText et_foundPwd_pwd;

    @ViewInject(R.id.et_foundPwd_pwd2)
    private EditText et_foundPwd_pwd2;

    @ViewInject(R.id.tv_foundPwd_getSms)
    private TextView tv_foundPwd_getSms;

    @ViewInject(R.id.btn_foundPwd_regist)
    private Button btn_foundPwd_regist;

    /**
     * Set to the activity in onCreate so the anonymous request callbacks have a Context for toasts
     * and SMS requests.
     */
    private Context mContext;

    /**
     * A single dialog shared by Check, Check1 and Regist; each shows it before sending and
     * dismisses it first in both callbacks.
     */
    private ProgressDialog pd;

    /**
     * Holds the last parsed reply; every onSuccess replaces it, so its value belongs to whichever
     * response arrived last.
     */
    private Common mCommon;

    /**
     * Created once in onCreate, started only after a validation reply with code 0, and cancelled
     * in onDestroy.
     */
    private MyCountDownTimer mc;

    @SuppressLint("InlinedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_found_by_phone);
        // Asks for a translucent status bar; the InlinedApi suppression covers this flag constant.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Injection must come before the listener calls below, or the fields are still null and
        // setOnClickListener throws a NullPointerException.
        ViewUtils.inject(this);
        mContext = this;
        pd = new ProgressDialog(this);
        pd.setMessage("请稍候");
        // 60000 ms total with a 1000 ms interval gives 60 ticks, bound to the SMS link view.
        mc = new MyCountDownTimer(60000, 1000, tv_foundPwd_getSms);
        tv_foundPwd_getSms.setOnClickListener(this);
        btn_foundPwd_regist.setOnClickListener(this);
        // Only the password, confirm and phone fields validate on focus loss; username and SMS
        // code are checked only when a button is clicked.
        et_foundPwd_pwd.setOnFocusChangeListener(this);
        et_foundPwd_pwd2.setOnFocusChangeListener(this);
        et_foundPwd_phone.setOnFocusChangeListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 重置密码
            case R.id.btn_foundPwd_regist:
                // The && chain short-circuits: username, then SMS code, then the password pair,
                // stopping at the first false check; the phone is checked afterwards with its own
                // toast.
                if (Check.checkNull(et_foundPwd_userId, "用户名", this)
                        && Check.checkNull(et_foundPwd_sms, "短信验证码", this)
                        && Check.checkPwd2(et_foundPwd_pwd, et_foundPwd_pwd2, this)) {
                    String phone = et_foundPwd_phone.getText().toString().trim();
                    if (Check.checkPhone(phone)) {
                        Regist();
                    } else {
                        MyTools.showTextToast(this, "请填写正确的手机号！");
                    }
                }

                break;
            // 获取验证码
            case R.id.tv_foundPwd_getSms:
                // Requesting a code skips the SMS field check, but both password fields must still
                // pass checkPwd2 before any request is sent.
                if (Check.checkNull(et_foundPwd_userId, "用户名", this)
                        && Check.checkPwd2(et_foundPwd_pwd, et_foundPwd_pwd2, this)) {
                    String phone = et_foundPwd_phone.getText().toString().trim();
                    if (Check.checkPhone(phone)) {
                        Check();
                    } else {
                        MyTools.showTextToast(this, "请填写正确的手机号！");
                    }

                }
                break;
        }
    }

    /**
     * 检验手机号是否存在并获取验证码
     */
    private void Check() {
        // Shown before sending; both onSuccess and onFailure dismiss it, so every outcome hides
        // it.
        pd.show();
        String url = "https://api.app.example/users/validate";
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("phone", et_foundPwd_phone.getText().toString()
                .trim());
        params.addBodyParameter("username", et_foundPwd_userId.getText()
                .toString().trim());
        http.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        pd.dismiss();
                        // Only code and errorDescription are read from the reply; a code other
                        // than 0, 1 or 2 matches no case and shows nothing.
                        mCommon = JSON.parseObject(responseInfo.result,
                                Common.class);
                        switch (mCommon.code) {
                            case 0:
                                // The shared dialog is handed to NetUtils.getSMS together with the
                                // "findpwd" purpose, and mc.start() runs as soon as that call
                                // returns.
                                NetUtils.getSMS(pd, et_foundPwd_phone.getText()
                                                .toString(), mContext, "findpwd"
                                );
                                mc.start();
                                break;

                            case 1:
                                MyTools.showTextToast(mContext,
                                        mCommon.errorDescription);

                                break;
                            case 2:
                                MyTools.showTextToast(mContext,
                                        mCommon.errorDescription);
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        pd.dismiss();
                        Toast.makeText(mContext,
                                "网络连接失败，请检查网络状态！", Toast.LENGTH_SHORT)
                                .show();
                        // A network failure closes the activity, so the user loses everything
                        // typed.
                        finish();
                    }
                });

    }

    /**
     * 检验手机号是否存在
     */
    private void Check1() {
        // Sends the same request as Check, but has no case for code 0: a valid phone gives no
        // message and no SMS, and only codes 1 and 2 are reported.
        pd.show();
        String url = "https://api.app.example/users/validate";
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("phone", et_foundPwd_phone.getText().toString()
                .trim());
        params.addBodyParameter("username", et_foundPwd_userId.getText()
                .toString().trim());
        http.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        pd.dismiss();
                        mCommon = JSON.parseObject(responseInfo.result,
                                Common.class);
                        switch (mCommon.code) {
                            case 1:
                                MyTools.showTextToast(mContext,
                                        mCommon.errorDescription);

                                break;
                            case 2:
                                MyTools.showTextToast(mContext,
                                        mCommon.errorDescription);
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        pd.dismiss();
                        Toast.makeText(mContext,
                                "网络连接失败，请检查网络状态！", Toast.LENGTH_SHORT)
                                .show();
                        finish();
                    }
                });

    }

    /**
     * 重置密码
     */
    private void Regist() {
        pd.show();
        // All five values are trimmed before sending, including the passwords, so leading and
        // trailing spaces never reach the server.
        String url = "https://api.app.example/users/update_find_Pwd";
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("phone", et_foundPwd_phone.getText().toString()
                .trim());
        params.addBodyParameter("phoneCode", et_foundPwd_sms.getText()
                .toString().trim());
        params.addBodyParameter("userPassNew", et_foundPwd_pwd.getText()
                .toString().trim());
        params.addBodyParameter("userPassReNew", et_foundPwd_pwd2.getText()
                .toString().trim());
        params.addBodyParameter("username", et_foundPwd_userId.getText()
                .toString().trim());
        http.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        pd.dismiss();
                        mCommon = JSON.parseObject(responseInfo.result,
                                Common.class);
                        switch (mCommon.code) {
                            // On success, the server's errorDescription is still shown as the
                            // message, then the screen closes.
                            case 0:
                                MyTools.showTextToast(mContext, mCommon.errorDescription);
                                finish();
                                break;
                            case 1:
                                MyTools.showTextToast(mContext,
                                        mCommon.errorDescription);
                                break;
                            case 2:
                                MyTools.showTextToast(mContext,
                                        mCommon.errorDescription);
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        pd.dismiss();
                        Toast.makeText(mContext,
                                "网络连接失败，请检查网络状态！", Toast.LENGTH_SHORT)
                                .show();
                        finish();
                    }
                });
    }

    /**
     * Closes the screen; the single View argument lets it act as a click handler.
     */
    public void Back(View v) {
        finish();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Each case acts only when its field loses focus (hasFocus false).
        switch (v.getId()) {
            case R.id.et_foundPwd_phone:
                if (!hasFocus) {
                    String phone = et_foundPwd_phone.getText().toString().trim();
                    // A valid phone starts a server check each time the field loses focus; an
                    // invalid one is cleared after the toast.
                    if (Check.checkPhone(phone)) {
                        Check1();
                    } else {
                        MyTools.showTextToast(this, "请填写正确的手机号！");
                        et_foundPwd_phone.setText("");
                    }
                }
                break;
            case R.id.et_foundPwd_pwd:
                if (!hasFocus) {
                    String pwd = et_foundPwd_pwd.getText().toString().trim();
                    // A value that fails isPasswordNO is cleared, so it cannot stay in the field
                    // as typed.
                    if (!MyTools.isPasswordNO(pwd)) {
                        Toast.makeText(
                                this,
                                "密码格式不正确，请输入6-12位的字母和数字组合，且首位必须为字母",
                                Toast.LENGTH_SHORT).show();
                        et_foundPwd_pwd.setText("");
                    }
                }
                break;
            case R.id.et_foundPwd_pwd2:
                if (!hasFocus) {
                    String pwd2 = et_foundPwd_pwd2.getText().toString().trim();
                    if (!MyTools.isPasswordNO(pwd2)) {
                        Toast.makeText(
                                this,
                                "密码格式不正确，请输入6-12位的字母和数字组合，且首位必须为字母",
                                Toast.LENGTH_SHORT).show();
                        et_foundPwd_pwd2.setText("");
                    } else {
                        // The confirm field is compared with the first password only after its own
                        // format passes; a mismatch clears just the confirm field.
                        if (!Check.checkPwd2(et_foundPwd_pwd, et_foundPwd_pwd2,
                                this)) {
                            et_foundPwd_pwd2.setText("");
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // MobclickAgent onResume and onPause are called as a pair from the matching lifecycle
        // methods.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the countdown stops further ticks once the activity is destroyed.
        mc.cancel();
    }
}

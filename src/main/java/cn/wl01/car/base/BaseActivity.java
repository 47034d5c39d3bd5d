/*
 * Base for the app's activities. onCreate builds shared helpers first: user store, current user,
 * cached screen size, activity manager entry, logger, HTTP client and two dialogs. Only then does
 * it call the subclass hooks createActivity, initUI and initData in that order, so those hooks can
 * use every helper. The class also offers launchers that add a slide-in transition, toasts that
 * replace each other, one reusable prompt/confirm dialog and a login redirect. onResume forces
 * portrait and reports to analytics and push; onDestroy hides dialogs, cancels requests and
 * unregisters the activity.
 */
package cn.wl01.car.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.umeng.analytics.UmengAnalyticsUtil;
import cn.wl01.app.R;
import cn.wl01.car.Wl01AppContext;
import cn.wl01.car.common.http.AsyncHttpUtils;
import cn.wl01.car.common.util.DisplayUtils;
import cn.wl01.car.common.util.IActivityManager;
import cn.wl01.car.common.util.Log4AK;
import cn.wl01.car.common.widget.dialog.CustomDialog;
import cn.wl01.car.common.widget.dialog.PopDialog;
import cn.wl01.car.config.CommonConfig;
import cn.wl01.car.db.sharedpreferences.KVUsers;
import cn.wl01.car.engine.MyUserManager;
import cn.wl01.car.entity.MyUser;
import cn.wl01.car.module.person.LoginNoAccountActivity;
import cn.wl01.car.module.person.LoginWithAccountActivity;

import com.loopj.android.http.AsyncHttpClient;

public abstract class BaseActivity extends FragmentActivity implements
        View.OnClickListener {
    protected Wl01AppContext mApplication;
    protected Log4AK log;
    protected IActivityManager iActManage;
    protected PopDialog popDialog;
    protected KVUsers kvUser;
    /**
     * Set in onCreate from MyUserManager; nothing in this class refreshes it later.
     */
    public MyUser myuser;

    /* 系统提示消息 */
    private Toast mToast;

    /* 网络请求 */
    private AsyncHttpClient clientRequest;

    /**
     * 提示消息对话框
     * */
    protected CustomDialog tish_dialog;

    /**
     * Each launcher here follows startActivity with the right_in / none_to transition, which only
     * takes effect when called right after starting the activity.
     */
    public <T> void startActivity(Class<T> clazz) {
        Intent intent = new Intent();
        intent.setClass(this, clazz);
        startActivity(intent);
        overridePendingTransition(R.anim.right_in, R.anim.none_to);
    }

    public <T> void startActivity(Class<T> clazz, Bundle data) {
        Intent intent = new Intent();
        intent.putExtras(data);
        intent.setClass(this, clazz);
        startActivity(intent);
        overridePendingTransition(R.anim.right_in, R.anim.none_to);
    }

    /**
     * Static variant for callers that hold only a Context. The context must be an Activity;
     * otherwise the cast for the transition throws ClassCastException after the activity has
     * already been started.
     */
    public static void startActivity(Context context, Class<?> clazz, Bundle data) {
        Intent intent = new Intent();
        intent.putExtras(data);
        intent.setClass(context, clazz);
        context.startActivity(intent);
        ((Activity)context).overridePendingTransition(R.anim.right_in, R.anim.none_to);
    }

    public <T> void startActivitys(Intent data) {
        startActivity(data);
        overridePendingTransition(R.anim.right_in, R.anim.none_to);
    }

    protected <T> void startActivityForResult(Class<T> clazz, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(this, clazz);
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.right_in, R.anim.none_to);
    }

    /**
     * Unlike the other launchers, this one applies no custom transition, so the system default
     * animation is used.
     */
    protected <T> void startActivityForResult(Class<T> clazz, int requestCode,
            Bundle data) {
        Intent intent = new Intent();
        intent.setClass(this, clazz);
        intent.putExtras(data);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        kvUser = new KVUsers(this);
        myuser = MyUserManager.getInstance(this).getUser();
        // Screen size is cached in CommonConfig once per process: the first activity fills the
        // zero values and later ones reuse them.
        if (CommonConfig.WIN_WIDTH == 0) {
            CommonConfig.WIN_WIDTH = DisplayUtils.getWidthPx(this);
        }
        if (CommonConfig.WIN_HEIGHT == 0) {
            CommonConfig.WIN_HEIGHT = DisplayUtils.getHeightPx(this);
        }
        // Registers this activity with the shared manager and keeps the returned manager for
        // finishing screens and for removal in onDestroy.
        iActManage = IActivityManager.getInstance().addActivity(this);
        if (log == null) {
            log = Log4AK.getLog(getClass(), true);
        }
        mApplication = (Wl01AppContext) getApplication();
        clientRequest = AsyncHttpUtils.getClient();
        tish_dialog = new CustomDialog(this);
        popDialog = new PopDialog(this);
        // The hooks run last, after every helper field is set; calling them earlier would let
        // subclasses see null dialogs or a null manager.
        createActivity(savedInstanceState);
        initUI();
        initData();
    }

    public abstract void createActivity(Bundle savedInstanceState);

    /**
     * init views
     */
    public abstract void initUI();

    public abstract void initData();

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forces portrait on every resume, overriding any orientation a subclass requested
        // earlier.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        UmengAnalyticsUtil.onResume(this);
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UmengAnalyticsUtil.onPause(this);
        JPushInterface.onPause(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Dialogs are hidden before super.onDestroy so no window stays tied to a finishing
        // activity. Pending requests started with this context are cancelled so their callbacks do
        // not run against a dead screen.
        popDialog.hide();
        hideDialog();
        cancleClientRequest();
        iActManage.removeCurrentAct(this);
        super.onDestroy();
    }

    protected void cancleClientRequest() {
        if (clientRequest != null) {
            clientRequest.cancelRequests(this, true);
        }
    }

    /* 短时间提示消息 */
    @SuppressWarnings("static-access")
    public void showToastShort(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            if (mToast != null) {
                mToast.cancel();
            }
            // makeText is static, so calling it through mToast works even while mToast is still
            // null. The previous toast is cancelled first, so rapid messages replace each other
            // instead of queueing. Null or empty messages are ignored.
            mToast = mToast.makeText(this, msg, Toast.LENGTH_SHORT);
            mToast.show();
        }
    }

    /* 长时间提示消息 */
    @SuppressWarnings("static-access")
    public void showToastLong(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            if (mToast != null) {
                mToast.cancel();
            }
            mToast = mToast.makeText(this, msg, Toast.LENGTH_LONG);
            mToast.show();
        }
    }

    /*************************** 自定义对话框 ********************************/
    public void showTiShiDialog(int type, String title, String msg) {
        showTiShiDialog(type, title, msg, null);
    }

    public void showTiShiDialog(int type, String title, String msg,
            View.OnClickListener cListener) {
        // The single tish_dialog is reused: it is dismissed, then its title, message, listener and
        // type are reset before showing, so an earlier prompt is replaced rather than stacked. The
        // shorter overloads pass a null listener.
        tish_dialog.dismiss();
        tish_dialog.setTMessage(title, msg);
        tish_dialog.setBtnClickListener(cListener);
        tish_dialog.setTouchType(type);
        tish_dialog.show();
    }

    public void showTiShiDialog(String title, String msg) {
        showTiShiDialog(0, title, msg);
    }

    public void showConfirmDialog(int type, String title, String msg,
            View.OnClickListener lListener, View.OnClickListener rListener) {
        tish_dialog.dismiss();
        tish_dialog.setTMessage(title, msg);
        // Two-button form; the left listener may be null, as the shorter overloads pass.
        tish_dialog.setBtnClickListener(lListener, rListener);
        tish_dialog.setTouchType(type);
        tish_dialog.show();
    }

    public void showConfirmDialog(int type, String title, String msg,
            View.OnClickListener rListener) {
        showConfirmDialog(type, title, msg, null, rListener);
    }

    public void showConfirmDialog(String title, String msg,
            View.OnClickListener rListener) {
        showConfirmDialog(0, title, msg, rListener);
    }

    public void hideDialog() {
        if (tish_dialog != null) {
            tish_dialog.dismiss();
        }
    }
    
    /**
     * 需要登陆填充参数
     */
    public void needLogin() {
        Bundle data = new Bundle();
        data.putBoolean("is_show_back", true);
        // A missing or empty saved car number sends the user to the no-account login, otherwise to
        // the account login. Both screens receive is_show_back = true.
        if (TextUtils.isEmpty(kvUser.getCarNo())) { // 无账号
            startActivity(LoginNoAccountActivity.class, data);
        } else {
            startActivity(LoginWithAccountActivity.class, data);
        }
    }

}

/*
 * Base for the app's fragments, mirroring BaseActivity's helpers but using the host activity saved
 * in onAttach as their Context. onCreate, which runs after onAttach, builds the user store,
 * current user, page index, logger, HTTP client and both dialogs from that activity. onCreateView
 * delegates to initView, and onActivityCreated then calls initData, so data loading starts only
 * once the view exists. onDestroyView cancels requests started with the host and hides the
 * dialogs, so that work ends when the view goes away even if the fragment itself is kept.
 */
package cn.wl01.car.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.wl01.app.R;
import cn.wl01.car.Wl01AppContext;
import cn.wl01.car.common.http.AsyncHttpUtils;
import cn.wl01.car.common.util.Log4AK;
import cn.wl01.car.common.widget.dialog.CustomDialog;
import cn.wl01.car.common.widget.dialog.PopDialog;
import cn.wl01.car.db.sharedpreferences.KVUsers;
import cn.wl01.car.engine.MyUserManager;
import cn.wl01.car.entity.MyUser;
import cn.wl01.car.module.person.LoginNoAccountActivity;
import cn.wl01.car.module.person.LoginWithAccountActivity;

import com.loopj.android.http.AsyncHttpClient;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    /**
     * Argument key for the page index read in onCreate.
     */
    protected static final String INDEX = "index";
    protected Activity act;
    /**
     * Created once in onCreate if absent; the launchers below build their own local intents
     * instead of using it.
     */
    protected Intent intent;
    protected int mIndex;
    protected CustomDialog tish_dialog;
    protected PopDialog popDialog;
    protected Wl01AppContext mApplication;
    protected KVUsers kvUser;
    protected MyUser myuser;

    /* 系统提示消息 */
    private Toast mToast;

    /* 网络请求 */
    private AsyncHttpClient clientRequest;

    public int getIndex() {
        return mIndex;
    }

    private Log4AK log;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Must be set here because onCreate and every helper below use act as their Context.
        this.act = activity;
        mApplication = (Wl01AppContext) act.getApplication();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this.intent == null) {
            this.intent = new Intent();
        }
        kvUser = new KVUsers(act);
        myuser = MyUserManager.getInstance(act).getUser();
        // -1 means no arguments were supplied; arguments without this key give 0, the Bundle
        // default for getInt.
        mIndex = getArguments() != null ? getArguments().getInt(INDEX) : -1;
        if (log == null) {
            log = Log4AK.getLog(getClass(), true);
        }
        clientRequest = AsyncHttpUtils.getClient();
        tish_dialog = new CustomDialog(act);
        popDialog = new PopDialog(act);
    }

    protected void cancleClientRequest() {
        if (clientRequest != null) {
            // Uses getActivity() rather than act, so it depends on the fragment still being
            // attached.
            clientRequest.cancelRequests(getActivity(), true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return initView(inflater, container);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after the host activity's onCreate has returned and this fragment's view was built,
        // so initData can use the views from initView.
        initData();
    }

    public abstract View initView(LayoutInflater inflater, ViewGroup container);

    public abstract void initData();

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Requests are cancelled by the host activity as key, which also cancels requests that the
        // activity or its other fragments started with that same context.
        if (clientRequest != null) {
            clientRequest.cancelRequests(act, true);
        }
        popDialog.hide();
        hideDialog();
    }

    /* 短时间提示消息 */
    @SuppressWarnings("static-access")
    public void showToastShort(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            if (mToast != null) {
                mToast.cancel();
            }
            // Same static makeText pattern as in BaseActivity: the previous toast is cancelled so
            // only the newest shows, and empty text is ignored.
            mToast = mToast.makeText(act, msg, Toast.LENGTH_SHORT);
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
            mToast = mToast.makeText(act, msg, Toast.LENGTH_LONG);
            mToast.show();
        }
    }

    /*************************** 自定义对话框 ********************************/

    public void showConfirmDialog(int type, String title, String msg,
            View.OnClickListener lListener, View.OnClickListener rListener) {
        // Reuses the single dialog built in onCreate, so these dialog helpers need onCreate to
        // have run.
        tish_dialog.dismiss();
        tish_dialog.setTMessage(title, msg);
        tish_dialog.setBtnClickListener(lListener, rListener);
        tish_dialog.setTouchType(type);
        tish_dialog.show();
    }

    public void showTiShiDialog(int type, String title, String msg) {
        showTiShiDialog(type, title, msg, null);
    }

    public void showTiShiDialog(int type, String title, String msg,
            View.OnClickListener cListener) {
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
     * Fragment.startActivity launches through the host, and the transition is then set on act,
     * which must still be the attached activity.
     */
    public <T> void startActivity(Class<T> clazz) {
        Intent intent = new Intent();
        intent.setClass(act, clazz);
        startActivity(intent);
        act.overridePendingTransition(R.anim.right_in, R.anim.none_to);
    }

    public <T> void startActivity(Class<T> clazz, Bundle data) {
        Intent intent = new Intent();
        intent.putExtras(data);
        intent.setClass(act, clazz);
        startActivity(intent);
        act.overridePendingTransition(R.anim.right_in, R.anim.none_to);
    }

    public <T> void startActivitys(Intent data) {
        startActivity(data);
        act.overridePendingTransition(R.anim.right_in, R.anim.none_to);
    }

    /**
     * 需要登陆填充参数
     */
    public void needLogin() {
        Bundle data = new Bundle();
        data.putBoolean("is_show_back", true);
        if (TextUtils.isEmpty(kvUser.getCarNo())) { // 无账号
            startActivity(LoginNoAccountActivity.class, data);
        } else {
            startActivity(LoginWithAccountActivity.class, data);
        }
    }

}

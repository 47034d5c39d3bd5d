/*
 * Shows the splash screen, then decides whether the app goes straight to the home screen or offers
 * an update first. A 300 ms animation on the welcome image acts as the delay. When it ends, a
 * missing network sends the user home; otherwise a version request runs and VersionCall either
 * goes home or shows the update dialog. Accepting the update downloads an APK through
 * DownFileCallBack, which drives a progress dialog and offers the install only if the file's
 * package name and signatures match the running app. Each path through these callbacks ends in
 * jumpTo, which leaves this screen.
 */
package cn.wl01.car;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import cn.umeng.analytics.UmengAnalyticsUtil;
import cn.wl01.app.R;
import cn.wl01.car.base.BaseActivity;
import cn.wl01.car.common.http.ClientAPI;
import cn.wl01.car.common.http.ClientAPIAbstract;
import cn.wl01.car.common.http.HttpStatus;
import cn.wl01.car.common.util.ApkUtils;
import cn.wl01.car.common.util.DeviceUtils;
import cn.wl01.car.common.util.IActivityManager;
import cn.wl01.car.common.util.PackageUtils;
import cn.wl01.car.common.widget.dialog.CustomDialogLogin;
import cn.wl01.car.db.sharedpreferences.KVActivitys;
import cn.wl01.car.entity.BaseResponse;
import cn.wl01.car.entity.VersionCInfo;

import java.io.File;
import java.util.Arrays;

/**
 * 开机启动的欢迎页
 */
public class StartAppActivity extends BaseActivity {
    private static final String TAG = StartAppActivity.class.getSimpleName();
    private ImageView welcome;

    /**
     * Created only when a download starts, in showDownDialog; onProgress, onFailure and onFinish
     * all use it, so they rely on the download's onStart having run first.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Kept as a field so the two button listeners, created inside showUpdateDialog, can dismiss
     * this same dialog instance.
     */
    private CustomDialogLogin dialog;

    @Override
    public void createActivity(Bundle savedInstanceState) {
        // BaseActivity calls this hook before initUI, so the layout set here is in place when
        // initUI looks up its views.
        DeviceUtils.setFullScreen(this);
        setContentView(R.layout.activity_start_app);
        UmengAnalyticsUtil.updateOnlineConfig(this);
    }

    @Override
    public void initUI() {
        welcome = (ImageView) findViewById(R.id.welcomImage);
        TextView version = (TextView) findViewById(R.id.version);
        // A null or empty version name leaves the version label with its layout text.
        String versionName = ApkUtils.getVersionName(this);
        if (!TextUtils.isEmpty(versionName)) {
            version.setText("版本V" + versionName);
        }
        // Alpha goes from 1 to 1, so the image never visibly changes; the animation only serves as
        // a 300 ms timer whose end starts the next step.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 1);
        alphaAnimation.setDuration(300);
        welcome.startAnimation(alphaAnimation);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // A result of 0 is treated as no connection. The home screen opens at once and the
                // timeout message is shown, and the version check is skipped.
                if (DeviceUtils.checkNetworkConnection(StartAppActivity.this) == 0) {
                    jumpTo();
                    showToastShort(getString(R.string.net_timeout_error));
                } else {
                    /* 检查版本更新 */
                    ClientAPI.checkVersion(IActivityManager.getCurrentAct(),
                            new VersionCall());
                }
            }
        });
    }

    @Override
    public void initData() {
    }

    /**
     * Returns true when the server version string differs from "V" plus the installed version
     * name. For example, installed 2.1 with server "V2.2" gives true, and server "V2.1" gives
     * false. Any difference counts, not only a higher number. A null installed name always gives
     * false, and a null server version gives true.
     */
    public static boolean checkVersion(Context context, String version) {
        String versionName = ApkUtils.getVersionName(context);
        if (versionName != null && !("V" + versionName).equals(version)) {
            return true;
        }
        return false;
    }

    /**
     * Gate for installing the downloaded APK. The archive must parse, carry at least one signature
     * and declare this app's package name. Its signature array must then equal the installed app's
     * element by element, in the same order. A missing installed package returns false rather than
     * throwing.
     */
    private boolean isSignedLikeThisApp(File file) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(),
                    PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null
                    || archive.signatures.length == 0
                    || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(),
                    PackageManager.GET_SIGNATURES);
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Saves the home flag through KVActivitys and opens HomeActivity with the slide transition. It
     * then asks the activity manager to finish this screen.
     */
    private void jumpTo() {
        new KVActivitys(this).saveTOHOME(1, 1);
        startActivity(HomeActivity.class);
        iActManage.finishActivity(this);
    }

    /**
     * 显示更新对话框
     */
    public void showUpdateDialog(BaseResponse reobj) {
        // Parses the version info again from the same response; VersionCall has already checked
        // that it is non-null before calling here.
        final VersionCInfo vobject = reobj.getObj(VersionCInfo.class);
        dialog = new CustomDialogLogin(this);
        dialog.setTitleLeft();
        // The left button ("否") skips the update and goes home; the right button ("是") starts the
        // download.
        dialog.showDialog(2, "发现新版本", vobject.getDescriptions(),
                "否", "是", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        jumpTo();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // The APK is always saved under the same fixed file name in the external
                        // storage root.
                        File file = new File(
                                Environment.getExternalStorageDirectory(),
                                "vhc_dev.apk");
                        // Without a download URL no request is made; the user sees a failure toast
                        // and continues to the home screen.
                        if (TextUtils.isEmpty(vobject.getDownLoadUrl())) {
                            /* 下载地址错误 */
                            showToastLong("更新失败");
                            jumpTo();
                        } else {
                            ClientAPI.downloadFile(vobject.getDownLoadUrl(),
                                    file, new DownFileCallBack());
                        }
                    }
                });
    }

    public void showDownDialog() {
        // Horizontal 0–100 bar that the user cannot cancel while the download runs; onProgress
        // feeds whole percentages into it.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setTitle("正在下载...");
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMax(100);
        mProgressDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 版本检查回调
     */
    private class VersionCall implements ClientAPIAbstract.MyHttpRequestCallback {

        @Override
        public void onStart() {

        }

        @Override
        public void onFinish() {
            // Hides the base class's loading dialog after the version request ends, whatever its
            // outcome.
            popDialog.hide();
        }

        @Override
        public void onSuccess(String response) {
            BaseResponse reobj = new BaseResponse(response);
            // Only a true flag together with an OK code counts as a valid reply. Anything else
            // shows the server's description, ignored if empty, and goes home.
            if (reobj.getFlag() && reobj.getCode() == HttpStatus.OK) {
                VersionCInfo vinfo = reobj.getObj(VersionCInfo.class);
                // A missing version object or a matching version skips the dialog and goes home.
                if (vinfo == null || !checkVersion(StartAppActivity.this, vinfo.getVersion())) {
                    jumpTo();
                } else {
                    showUpdateDialog(reobj);
                }
            } else {
                showToastShort(reobj.getDescription());
                jumpTo();
            }
        }

        @Override
        public void onFailure(int code, String msg) {
            // A failed version request never blocks startup: the user proceeds home and sees the
            // timeout toast.
            jumpTo();
            showToastShort(getString(R.string.net_timeout_error));
        }
    }

    private class DownFileCallBack implements ClientAPIAbstract.MyFileCallBack {

        @Override
        public void onStart() {
            showDownDialog();
        }

        @Override
        public void onSuccess(File file) {
            // The install is offered only for an APK signed like this app. Either way the splash
            // moves on to home right after, without waiting for the installer.
            if (isSignedLikeThisApp(file)) {
                PackageUtils.installAPK(StartAppActivity.this, file);
            } else {
                showToastLong("更新失败");
            }
            jumpTo();
        }

        @Override
        public void onProgress(long bytesWritten, long totalSize) {
            // Converts bytes to a whole percent, multiplying before dividing so integer division
            // keeps precision. For example, 512 of 2048 bytes gives 51200 / 2048 = 25.
            int rate = (int) (bytesWritten * 100 / totalSize);
            mProgressDialog.setProgress(rate);
        }

        @Override
        public void onFailure(int error, String msg) {
            showToastShort(getString(R.string.net_timeout_error));
            mProgressDialog.dismiss();
            jumpTo();
        }

        @Override
        public void onFinish() {
            mProgressDialog.dismiss();
        }
    }
}

/*
 * Entry screen that gates startup behind the privacy agreement and the basic permissions, then
 * loads the product list. It next waits for the login ad view to close, or 3 s when there is none,
 * shows a splash ad if the agreement was accepted, and finally finishes and opens the next
 * activity. The call order is onCreate, then the agreement and permission check, then startInit,
 * then showSplashAd, then enterNextPage. Permission results reach PermissionRequester through
 * onRequestPermissionsResult and onActivityResult, and its onGranted callback resumes the chain at
 * startInit.
 */
package rentebex.activitys;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import app.debug.FullscreenActivity;
import sdk.product.ProductListCallback;
import sdk.core.SdkCore;
import app.account.ui.WebPage;
import app.account.ui.DialogHelper;
import app.support.ApiClient;
import app.support.PermissionItem;
import app.support.PermissionRequester;
import sdk.service.SplashAd;
import sdk.service.StartupLoader;
import app.callback.AgreementCallback;
import app.callback.CloseCallback;
import app.callback.LoadCallback;
import sdk.view.AdView;
import app.util.AppUtil;
import sdk.util.DebugConfig;
import app.util.Logger;
import app.host.AppHost;
import app.pay.loader.AccountStore;
import app.resources.drawable.AnimResources;
import app.resources.drawable.ResLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class StartupPageActivity extends FullscreenActivity {

    public PermissionRequester permissionManager;

    /**
     * Posts an empty parameter map to the product-list endpoint, with ProductListCallback handling
     * the reply and the last argument passed as the signing key. It then starts StartupLoader
     * immediately, without waiting for the post to return.
     */
    public void loadProductList() {
        Map<String, Object> itemMap = new HashMap<String, Object>();
        ApiClient.post("cymezo/api/getAppProductList",
                itemMap,
                new ProductListCallback(),
                "YOUR_API_SIGN_KEY");

        StartupLoader.load(null);
    }

    public void startInit() {
        Logger.info("initApp");

        // Debug builds only: reads the permissions requested in the manifest and logs the package
        // name, or logs that none could be read. A missing package is only printed, not rethrown.
        if (DebugConfig.debug) {
            PackageManager pm = this.getPackageManager();
            //得到该应用下的所有包信息
            PackageInfo packageInfo;
            try {
                packageInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS);
                String[] permissions = packageInfo.requestedPermissions;
                Log.i("name", packageInfo.packageName);
                if (permissions != null) {
                    for (int j = 0; j < permissions.length; j++) {
                    }
                } else {
                    Logger.info("权限配置[无法读取]");
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        loadProductList();

        // When an ad view exists, its close event drives the next step; otherwise a fixed 3000 ms
        // delay does. Either way showSplashAd runs once from this point.
        AdView adView = SdkCore.instance.getLoginManager().getAdView();
        if (adView != null) {
            adView.setOnClose(new CloseCallback() {
                @Override
                public void onClose() {
                    Logger.info("启动页关闭");
                    showSplashAd();
                }
            });
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Logger.info("启动页关闭");
                    showSplashAd();
                }
            }, 3000);
        }
    }

    public void showSplashAd() {
        // The agreement is checked again here, so a user who has not agreed skips the ad and goes
        // straight on.
        Boolean isAgree = AppHost.isAgreed();
        if (isAgree) {
            AppHost.launchSplash(this);

            Logger.info("开屏广告调起展示");
            if (SplashAd.instance == null) {
                SplashAd.instance = new SplashAd();
            }
            // Both the error and the success callback call enterNextPage, so a failed ad never
            // stalls startup.
            SplashAd.instance.show(new LoadCallback() {
                @Override
                public void onError(int code, String message) {
                    Logger.info("广告调起展示失败，错误代码：" + code + "，错误信息：" + message);
                    enterNextPage();
                }

                @Override
                public void onSuccess() {
                    Logger.info("广告调起展示成功");
                    enterNextPage();
                }
            });

        } else {
            Logger.info("开屏广告：未同意隐私协议，忽略展示");
            enterNextPage();
        }
    }

    /**
     * This screen is finished before the next one starts. Meta-data CYMEZO_UN_AUTHENTICATION equal
     * to "use" opens the activity named by KENG_ACTIVITY. Any other value, including the "unuse"
     * default used when the key is absent, opens AuthenticationActivity. The fade transition is
     * applied through AppUtil.activity rather than this.
     */
    public void enterNextPage() {
        finish();

        if (AppUtil.getMetaValue("CYMEZO_UN_AUTHENTICATION", "unuse").equals("use")) {
            String activityName = AppUtil.getMetaString("KENG_ACTIVITY");
            AppUtil.startActivityByName(activityName);
        } else {
            startActivity(new Intent(this, AuthenticationActivity.class));
        }

        AppUtil.activity.overridePendingTransition(AnimResources.alpha_anim_in, AnimResources.alpha_anim);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResLayout.rentebex_start_vertical);
        AppUtil.init(this);

        enableFullscreen();

        Logger.info("请求获取基础权限！");
        // Each item carries a display name, the platform permission, the rationale text shown to
        // the user and its own request code: 101, 100 and 102.
        ArrayList<PermissionItem> list = new ArrayList<>();
        list.add(new PermissionItem("电话", Manifest.permission.READ_PHONE_STATE,
                "为保障您正常使用游戏的服务，确保游戏服务功能的正常运行，优化游戏产品体验，保障您的账号安全，我们会收集您的设备信息、网络身份识别信息和网络环境信息，包括设备ID、设备类型和版本、系统版本、IP地址、MAC地址、应用ID、网络类型等信息。", 101));
        list.add(new PermissionItem("存储空间", Manifest.permission.WRITE_EXTERNAL_STORAGE,
                "为保障您正常使用游戏的服务，确保游戏服务功能的正常运行，我们需要您允许我们读写你的存储卡，以方便我们临时保存一些用户临时存档数据、以及游戏的扩展内容。", 100));
        list.add(new PermissionItem("网络请求", Manifest.permission.INTERNET,
                "为保障您正常使用游戏的服务，确保游戏服务功能的正常运行，我们需要您允许我们访问网络，使应用得到完整的游戏网络服务（不限于网络存档、网络下载）。", 102));
        permissionManager = new PermissionRequester(this, list);
        // The callback is set before any request is made, so every grant path, immediate or after
        // a dialog, ends in startInit.
        permissionManager.callback = new PermissionRequester.PermissionCallback() {
            @Override
            public void onGranted() {
                Logger.info("权限已应用！");
                startInit();
            }
        };

        // An earlier agreement goes straight to the permission check. Otherwise the bundled
        // privacy page is shown: accepting runs the same check and stores the agreement flag as 1,
        // and declining exits the app.
        Boolean isAgree = AppHost.isAgreed();
        if (isAgree) {
            if (permissionManager.hasPermissions()) {
                Logger.info("已获得基本权限！");
                startInit();
            } else {
                Logger.info("正在申请基本权限！");
                permissionManager.requestPermissions();
            }
        } else {
            WebPage.create("file:///android_asset/sxk_private.html",
                    "游戏用户隐私协议",
                    "同意",
                    "不同意",
                    new AgreementCallback() {
                        @Override
                        public Boolean onOk(DialogHelper dialog) {
                            if (permissionManager.hasPermissions()) {
                                Logger.info("已获得基本权限！");
                                startInit();
                            } else {
                                Logger.info("正在申请基本权限！");
                                permissionManager.requestPermissions();
                            }

                            AccountStore.putInt("agreeToPrivacyAgreement", 1);
                            return true;
                        }

                        @Override
                        public Boolean onCancel(DialogHelper dialog) {
                            AppUtil.exitApp();
                            return false;
                        }
                    });
        }

        // The notice click flag is reset to "unclick" every time this screen is created.
        AccountStore.putString("k_click_Notice", "unclick");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards only the request code, letting PermissionRequester match returns to requests it
        // started itself.
        permissionManager.onActivityResult(requestCode);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Grant results must be forwarded here, or the onGranted callback that starts
        // initialisation would never run after a permission dialog.
        permissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}

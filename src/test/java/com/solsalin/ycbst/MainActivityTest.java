/*
 * Robolectric tests that drive MainActivity and its helpers from start to finish. Each test
 * launches the activity from the app's launch intent and lets background threads run. It then
 * checks WebView loads, dialogs, toasts, stored result URLs and started intents. WeChat calls go
 * to the SDK stub, which reads its answer from the stub_resp_type and stub_err_code intent extras.
 */
package com.solsalin.ycbst;

import android.app.Application;
import android.content.Intent;
import android.net.*;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.TextView;

import com.solsalin.ycbst.html.MyWebViewClient;
import com.solsalin.ycbst.utils.*;
import com.solsalin.ycbst.wxapi.*;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.lang.reflect.Proxy;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.TimeUnit;

import static android.view.View.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static final String SHOP = "http://www.shop.example/", INDEX = SHOP + "mobile/index/index.html",
            READY = SHOP + "mcenter/tuan/index/aready/";
    final Application app = RuntimeEnvironment.getApplication();
    MainActivity activity;
    ShadowWebView web;

    @Before
    public void launch() throws Exception {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        web = shadowOf(activity.mWebView);
        // Lets work that the launch started, such as the update prompt checked by the first test,
        // reach the main looper.
        await();
    }

    // lets background work run for 2 s
    static void await() throws Exception {
        // 40 rounds of 50 ms: the real threads progress during each sleep, and the paused main
        // looper is drained after each round so results they post get handled.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * Asserts that the newest dialog shows exactly this message. A button of 0 leaves the dialog
     * open; any other button is clicked and the looper drained so the click's effects run.
     */
    static AlertDialog answer(String message, int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        if (button != 0) {
            dialog.getButton(button).performClick();
            ShadowLooper.idleMainLooper();
        }
        return dialog;
    }

    @Test
    public void onlineLaunchLoadsIndexAndOffersUpdateUntilLater() throws Exception {
        assertEquals(INDEX, web.getLastLoadedUrl());
        // Choosing the negative button must dismiss the update prompt.
        assertFalse(answer("检测到新版本，要去更新么?", AlertDialog.BUTTON_NEGATIVE).isShowing());
    }

    @Test
    public void offlineLaunchShowsNetViewUntilATapWhileOnline() throws Exception {
        ConnectivityManager manager = app.getSystemService(ConnectivityManager.class);
        NetworkInfo online = manager.getActiveNetworkInfo();
        // With no active network, the relaunch treats the device as offline.
        shadowOf(manager).setActiveNetworkInfo(null);
        launch();
        activity.mNet.performClick();
        // Concatenation checks visibility and the last URL in one assertion; the offline tap loads
        // nothing.
        assertEquals(VISIBLE + "null", activity.mNet.getVisibility() + web.getLastLoadedUrl());
        shadowOf(manager).setActiveNetworkInfo(online);
        activity.mNet.performClick();
        // Once online, a tap hides the net view and loads the index.
        assertEquals(GONE + INDEX, activity.mNet.getVisibility() + web.getLastLoadedUrl());
    }

    @Test
    public void pageCallbacksShowProgressAndNetView() {
        WebView view = activity.mWebView;
        // 50 is not above the onLoadedHalf threshold, so progress stays visible; 51 then hides it.
        web.getWebChromeClient().onProgressChanged(view, 50);
        assertEquals(VISIBLE, activity.mProgress.getVisibility());
        web.getWebChromeClient().onProgressChanged(view, 51);
        assertEquals(GONE, activity.mProgress.getVisibility());
        web.getWebViewClient().onPageStarted(view, SHOP, null);
        assertEquals(VISIBLE, activity.mProgress.getVisibility());
        // The failing URL is what the next net view tap reloads.
        web.getWebViewClient().onReceivedError(view, -2, "", SHOP);
        activity.mNet.performClick();
        assertEquals(SHOP, web.getLastLoadedUrl());
    }

    @Test
    public void shopPagePaysOnTheUiThreadAndBadJsonPaysNothing() {
        List<Object> sent = new ArrayList<>();
        // A proxy IWXAPI records the first argument of every call made on it.
        activity.api = (IWXAPI) Proxy.newProxyInstance(app.getClassLoader(), new Class[]{IWXAPI.class}, (proxy, method, args) -> sent.add(args[0]));
        assertTrue(activity.mWebView.getSettings().getJavaScriptEnabled());
        MyWebViewClient page = (MyWebViewClient) web.getJavascriptInterface("android");
        page.wechatPay("{appid:a,partnerid:b,prepayid:c,noncestr:d,timestamp:e,package:f,sign:g}");
        page.wechatPay("bad json");
        // Nothing has been sent yet, because wechatPay only posts to the main looper.
        assertTrue(sent.isEmpty());
        ShadowLooper.idleMainLooper();
        // Only the well-formed payload produced a request; the bad JSON produced none.
        PayReq req = (PayReq) sent.get(0);
        // Each field holds one letter from the payload, so the fields plus the call count read
        // abcdefg1.
        assertEquals("abcdefg1", req.appId + req.partnerId + req.prepayId + req.nonceStr + req.timeStamp + req.packageValue + req.sign + sent.size());
        assertEquals("正常调起支付", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void payAnswersStoreTheResultPageThatMainActivityLoads() throws Exception {
        // The stubbed handleIntent turns these extras into the BaseResp that the pay activity
        // receives.
        Intent answer = new Intent().putExtra("stub_resp_type", 5).putExtra("stub_err_code", -1);
        WXPayEntryActivity pay = Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get();
        answer("支付失败，请重试!", AlertDialog.BUTTON_POSITIVE);
        // A failed payment still stores a result page, the one ending in 0.html.
        assertEquals(READY + "0.html", SPUtils.getResultUrl(pay));
        // putExtra changes this same intent, so later builds also carry error code 0.
        pay = Robolectric.buildActivity(WXPayEntryActivity.class, answer.putExtra("stub_err_code", 0)).setup().get();
        answer("支付成功，1秒后跳转", 0);
        // Moves the clock forward one second so the delayed finish runs.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(READY + "1.html" + true, SPUtils.getResultUrl(pay) + pay.isFinishing());
        // Another success stores the 1.html page again before MainActivity is relaunched.
        Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup();
        answer("支付成功，1秒后跳转", AlertDialog.BUTTON_POSITIVE);
        launch();
        // The relaunch loads the stored page and clears history.
        assertEquals(READY + "1.html" + true, web.getLastLoadedUrl() + web.wasClearHistoryCalled());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // A second later the stored URL is reset to empty.
        assertEquals("", SPUtils.getResultUrl(activity));
    }

    @Test
    public void backKeyGoesBackLeavesResultPagesAndAsksBeforeExit() {
        // With history reported, the first back press goes back.
        web.setCanGoBack(true);
        activity.mWebView.loadUrl(SHOP);
        activity.onBackPressed();
        // On a result page, back loads the index instead of going back, so the goBack count stays
        // at 1.
        activity.mWebView.loadUrl(READY + "0.html");
        activity.onBackPressed();
        assertEquals(INDEX + 1, web.getLastLoadedUrl() + web.getGoBackInvocations());
        // Without history, the back press only shows a warning toast.
        web.setCanGoBack(false);
        activity.onBackPressed();
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newerVersionDownloadsTheApkForTheInstaller() throws Exception {
        // Accepting the update prompt starts the download, and await gives it time to finish.
        answer("检测到新版本，要去更新么?", AlertDialog.BUTTON_POSITIVE);
        await();
        Intent installer = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The installer's data path points at the downloaded file, whose lines are compared.
        assertEquals("[placeholder]", Files.readAllLines(Paths.get(installer.getData().getPath())).toString());
        assertFalse(activity.mProgressDialog.isShowing());
    }

    @Test
    public void sameVersionOrFailedDownloadStartsNoInstaller() throws Exception {
        // With the installed version code set to 2, the check is expected not to call onUpdate.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        List<Object> called = new ArrayList<>();
        new CheckUpdate(app, () -> called.add("onUpdate")).requestUpdate();
        // The missing file makes the download fail, yet onFinished is still recorded and no
        // progress is reported.
        new DownLoadFile(app, SHOP + "missing.apk", (DownLoadFile.DownloadCallback) Proxy.newProxyInstance(app.getClassLoader(),
                new Class[]{DownLoadFile.DownloadCallback.class}, (proxy, method, args) -> called.add(method.getName()))).download();
        await();
        assertEquals("[onFinished]", called.toString());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}

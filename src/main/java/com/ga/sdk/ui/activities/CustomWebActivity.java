/*
 * Full-screen activity that shows a web page in a WebView, with a back button and an optional
 * title bar. The intent extras it reads are url (required), hideToolBar, title and roleData. After
 * each page finishes, it hides the loading indicator and passes roleData into the page through
 * setUserInfo. When the URL equals the configured user or privacy protocol URL, it reports success
 * or failure to GAAnalytics. The page can close the activity through the "test" JavaScript
 * interface. File-chooser requests go out through startActivityForResult and are answered in
 * onActivityResult through the stored callback.
 */
package com.ga.sdk.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ga.sdk.app.GAGlobalConfig;
import com.ga.sdk.common.log.Log;
import com.ga.sdk.common.utils.AndroidBug5497Workaround;
import com.ga.sdk.common.utils.ResourceUtils;
import com.ga.sdk.plugin.analytics.GAAnalytics;
import com.ga.sdk.ui.utils.GALoadingUtils;

/**
 * 用于显示使用协议的Activity
 *
 */
public class CustomWebActivity extends Activity {

    private WebView customWebView;
    private String titleFromIntent;
    /**
     * Callback of the file chooser that is waiting for an answer; null when none is pending, and
     * at most one is held.
     */
    private ValueCallback<Uri[]> uploadMessage;
    /**
     * Request code that links the chooser launch to its result in onActivityResult.
     */
    private final int REQUEST_SELECT_FILE = 10001;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The layout and views are found by resource name at runtime through ResourceUtils.
        setContentView(ResourceUtils.getResourceID(this, "R.layout.playfun_layout_protocol_webview"));
        AndroidBug5497Workaround.assistActivity(this);
        String url = getIntent().getStringExtra("url");
        boolean hideToolBar = getIntent().getBooleanExtra("hideToolBar",false);
        titleFromIntent = getIntent().getStringExtra("title");
        // An empty url ends the activity before any WebView setup; the return is needed because
        // finish() does not stop onCreate.
        if(TextUtils.isEmpty(url)){
            this.finish();
            Log.d("PLAYFUNSDK", "CustomWebActivity", "open url is empty");
            return;
        }
        customWebView = (WebView) ResourceUtils.getView(this, "R.id.playfun_protocol_content");
        customWebView.loadUrl(url);
        customWebView.getSettings().setJavaScriptEnabled(true);
        // Page script reaches JsToJava as window.test, so calling test.hello() closes this
        // activity.
        customWebView.addJavascriptInterface(new JsToJava(),"test");
        customWebView.getSettings().setDomStorageEnabled(true);
        customWebView.getSettings().setBlockNetworkImage(false);
        customWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        customWebView.getSettings().setSupportMultipleWindows(true);
        customWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        customWebView.getSettings().setUseWideViewPort(true);
        customWebView.getSettings().setLoadWithOverviewMode(true);
        // Blocks HTTP subresources on HTTPS pages.
        customWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        WebViewClient webViewClient = new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The loading indicator appears on every page start and is hidden again in
                // onPageFinished.
                GALoadingUtils.showLoading(CustomWebActivity.this);
                Log.d("PLAYFUNSDK", "CustomWebActivity", "onPageStarted start loading");
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.d("PLAYFUNSDK", "CustomWebActivity", "onPageFinished finish loading");
                GALoadingUtils.hideLoading();
                // roleData is injected after every finished page, including later navigations, not
                // only the first load.
                addParam(url);
                // Exact string comparison: a redirected URL or one with an extra query string
                // sends no analytics event.
                if(url.equals(GAGlobalConfig.getInstance().getUserProtocolUrl())){
                    GAAnalytics.getInstance().onAgreementSuc();
                }else if(url.equals(GAGlobalConfig.getInstance().getPrivacyProtocolUrl())){
                    GAAnalytics.getInstance().onPolicySuc();
                }
            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // -1 and -2 are the WebViewClient ERROR_UNKNOWN and ERROR_HOST_LOOKUP constants.
                // Only these two are logged, but the failure report below runs for every error
                // code.
                if(errorCode==-1){
                    Log.d("PLAYFUNSDK", "CustomWebActivity", "onReceivedError：load local files");
                }else if(errorCode==-2){
                    Log.d("PLAYFUNSDK", "CustomWebActivity", "onReceivedError: no connect");
                }
                if(failingUrl.equals(GAGlobalConfig.getInstance().getUserProtocolUrl())){
                    GAAnalytics.getInstance().onAgreementFail();
                }else if(failingUrl.equals(GAGlobalConfig.getInstance().getPrivacyProtocolUrl())){
                    GAAnalytics.getInstance().onPolicyFail();
                }

            }
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                // Only 404 is logged; other HTTP errors send nothing and leave the page as it is.
                if(errorResponse.getStatusCode()==404){
                    Log.d("PLAYFUNSDK", "CustomWebActivity", "onReceivedHttpError: "+errorResponse);
                }
            }
        };
        // GAChromeClient is an inner class so it can read titleFromIntent and set uploadMessage on
        // this activity.
        WebChromeClient webChromeClient = new GAChromeClient();
        customWebView.setWebChromeClient(webChromeClient);
        customWebView.setWebViewClient(webViewClient);
        LinearLayout back = (LinearLayout) ResourceUtils.getView(this, "R.id.playfun_p_back");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    // Back steps through the WebView history first and closes the activity only
                    // when there is no history left.
                    if(customWebView != null && customWebView.canGoBack()){
                        customWebView.goBack();
                    }else{
                        CustomWebActivity.this.finish();
                    }
                }catch (Exception e){
                    Log.e("PLAYFUNSDK", "CustomWebActivity", "return button exception.", e);
                    // Any failure still closes the screen, so the user is never stuck.
                    CustomWebActivity.this.finish();
                }

            }
        });
        RelativeLayout title_bar = (RelativeLayout) ResourceUtils.getView(this,"R.id.playfun_common_title_bg");
        // hideToolBar defaults to false, so the title bar shows unless the caller asks otherwise.
        if(!hideToolBar){
            title_bar.setVisibility(View.VISIBLE);
        }else{
            title_bar.setVisibility(View.GONE);
        }
        // A title from the intent wins; otherwise GAChromeClient.onReceivedTitle fills in the page
        // title.
        if(!TextUtils.isEmpty(titleFromIntent)){
            TextView protocol_title = (TextView) ResourceUtils.getView(this,"R.id.playfun_protocol_title");
            protocol_title.setText(titleFromIntent);
        }
    }
    @Override
    protected void onDestroy() {
        // The WebView is torn down before super.onDestroy.
        destroyWeb();
        super.onDestroy();
    }

    private void destroyWeb(){
        // Null when onCreate ended early on an empty url.
        if (customWebView != null) {
            // Loads an empty page to stop the current content, then detaches the view from its
            // parent before destroying it.
            customWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            customWebView.clearHistory();
            ViewGroup parent = (ViewGroup) customWebView.getParent();
            parent.removeView(customWebView);
            customWebView.destroy();
            customWebView = null;

        }
    }

    private void addParam(String url){
        Log.d("PLAYFUNSDK", "CustomWebActivity", "start add params");
        // A missing extra is null, and String.valueOf turns it into the text "null", which the
        // page then receives.
        String roleData = getIntent().getStringExtra("roleData");
        // escape for use inside a single-quoted JS string literal
        String escapedRoleData = String.valueOf(roleData)
                .replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r");
        // Backslashes are doubled first so the escapes added after them are not doubled again:
        // It's becomes It\'s inside setUserInfo('…').
        customWebView.loadUrl("javascript:setUserInfo('"+escapedRoleData+"')");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Other request codes are ignored here.
        if(requestCode == REQUEST_SELECT_FILE)
        {
            if (uploadMessage == null) return;
            // A cancelled picker or a missing data intent gives null, and an empty array is then
            // delivered, so the page's request always completes.
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
            Log.e("PLAYFUNSDK","CustomWebActivity","image uri="+result);
            if (result != null) {
                uploadMessage.onReceiveValue(new Uri[]{result});
            } else {
                uploadMessage.onReceiveValue(new Uri[]{});
            }
            // Cleared so the next chooser request starts without a pending callback.
            uploadMessage = null;
        }
    }

    /**
     * Bridge object exposed to page script; its hello() method finishes the activity.
     */
    private class JsToJava{
        @JavascriptInterface
        public void hello(){
            Log.d("PLAYFUNSDK","CustomWebActivity","web js call logout");
            CustomWebActivity.this.finish();
        }

    }

    /**
     * Supplies the page title when the intent gave none, and opens a system picker for web
     * file-input requests.
     */
    public class GAChromeClient extends WebChromeClient{

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // The page title is used only when the intent gave none.
            if(TextUtils.isEmpty(titleFromIntent)){
                TextView protocol_title = (TextView) ResourceUtils.getView(CustomWebActivity.this,"R.id.playfun_protocol_title");
                protocol_title.setText(title);
            }
        }

        @Override
        public boolean onShowFileChooser(WebView webView,ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            // A still-pending earlier callback is answered with null before being replaced, so it
            // is not left waiting.
            if (uploadMessage!=null) {
                uploadMessage.onReceiveValue(null);
                uploadMessage = null;
            }
            uploadMessage=filePathCallback;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            String[] mimeTypes = {"image/gif", "image/jpeg","image/png",                        // images
                    "video/3gpp2", "video/3gpp","video/x-msvideo", "video/mpeg", "video/ogg", "video/webm"  //videos
            };
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
            Intent chooser = new Intent(Intent.ACTION_CHOOSER);
            chooser.putExtra(Intent.EXTRA_INTENT, intent);
            chooser.putExtra(Intent.EXTRA_TITLE, ResourceUtils.getString(CustomWebActivity.this,"R.string.playfun_choose_img"));
            // Returning true tells the WebView that onActivityResult will answer the callback. On
            // failure the callback is dropped and false is returned.
            try {
                startActivityForResult(chooser, REQUEST_SELECT_FILE);
                return true;
            }catch(Exception ex) {
                uploadMessage=null;
                Log.e("PLAYFUNSDK","CustomWebActivity","image choose err."+ex);
                return false;
            }
        }
    }
}

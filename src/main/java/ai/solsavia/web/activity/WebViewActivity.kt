/*
 * Shows a web page full screen and overlays a close button. onCreate applies the notch display
 * mode, puts the controller's web view into a FrameLayout, loads the "Url" extra and adds a hidden
 * 36 dp close button in the top end corner. The button is shown 5 seconds later, or whenever the
 * controller calls setCloseVisible, but only if the controller's isCloseVisible is true. Once
 * shown, mAllowBack lets back presses finish the activity. Pause, resume and destroy are passed on
 * to the controller.
 */
package ai.solsavia.web.activity

import ai.solsavia.code.WebCloseCallback
import ai.solsavia.common.utils.ContextUtils
import ai.solsavia.common.utils.ScreenUtils
import ai.solsavia.web.CustomWebController
import ai.solsavia.web.notch.NotchManager
import ai.solsavia.web.view.CloseButton
import ai.solsavia.web.view.OnCloseBtnClickListener

import android.app.Activity
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout

/**
 * Web 视图展示
 */
class WebViewActivity : Activity(), WebCloseCallback {

    /**
     * Root container holding the web view. onDestroy empties it before the controller is
     * destroyed.
     */
    private var mFrameLayout: FrameLayout? = null

    private var mWebController: CustomWebController? = null

    /**
     * Starts false and is set true the first time the close button is shown. Nothing here sets it
     * back, so from then on every back press also finishes the activity.
     */
    private var mAllowBack = false
    private var mCloseButton: CloseButton? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 设置全面屏
        NotchManager.sharedInstance.notchScreen?.setDisplayInNotch(this)
        mFrameLayout = FrameLayout(this)
        setContentView(mFrameLayout)
        // Null when the extra is missing. It is passed unchanged to loadUrl.
        val url = intent.getStringExtra("Url")
        // The activity is passed as the WebCloseCallback, so the controller can call close and
        // setCloseVisible on it.
        mWebController = CustomWebController(applicationContext, this)
        val webView = mWebController?.webView
        mFrameLayout?.addView(webView, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        mWebController?.loadUrl(url)
        // Runs after setContentView so that addContentView layers the button above the web view.
        addCloseBtnToAct()
    }

    /**
     * 添加关闭按钮到 Activity 上
     */
    private fun addCloseBtnToAct() {
        if (mWebController == null) {
            return
        }
        mCloseButton = CloseButton(this).also {
            val lp = FrameLayout.LayoutParams(ScreenUtils.dip2px(this, 36f),
                    ScreenUtils.dip2px(this, 36f))
            lp.gravity = Gravity.TOP or Gravity.END
            // Starts hidden and becomes visible only through the delayed check or setCloseVisible.
            it.visibility = View.GONE
            it.setOnCloseBtnClickListener(object : OnCloseBtnClickListener {
                override fun closeActivity() {
                    finish()
                }
            })
            // addContentView adds the button on top of the existing content instead of replacing
            // it.
            addContentView(it, lp)
        }
        closeBtnRefreshVisibilityDelay()
    }

    /**
     * 延迟关闭按钮显示
     */
    private fun closeBtnRefreshVisibilityDelay() {
        mWebController ?: return
        val closeButton = mCloseButton ?: return
        // The runnable runs on the button's handler, on the main thread, after 5000 ms, and reads
        // isCloseVisible at that moment.
        closeButton.postDelayed({
            if (mWebController != null && mCloseButton != null) {
                if (mWebController!!.isCloseVisible) {
                    mAllowBack = true
                    mCloseButton?.visibility = View.VISIBLE
                } else {
                    mCloseButton?.visibility = View.GONE
                }
            }
        }, 5000)
    }

    override fun close() {
        finish()
    }

    override fun onBackPressed() {
        if (mWebController == null) {
            super.onBackPressed()
            return
        }
        // The controller always sees the back press first. Unless mAllowBack is true, the press
        // stops here and the activity stays open.
        mWebController?.onBackPressed()
        if (mAllowBack) {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the web view from the layout before the controller destroys it.
        mFrameLayout?.removeAllViews()
        mWebController?.destroy()
    }

    override fun onPause() {
        super.onPause()
        mWebController?.onPause(this)
    }

    override fun onResume() {
        super.onResume()
        mWebController?.onResume(this)
    }

    override fun setCloseVisible(visible: Boolean) {
        // Calls that arrive after the activity is destroyed are ignored.
        if (ContextUtils.isDestroyed(this)) {
            return
        }
        if (mWebController == null || mCloseButton == null) {
            return
        }
        // Posted to the UI thread so callers on any thread can use it. Visibility follows the
        // controller's isCloseVisible when the block runs, by the same rule as the delayed check.
        runOnUiThread {
            if (mWebController!!.isCloseVisible) {
                mAllowBack = true
                mCloseButton?.visibility = View.VISIBLE
            } else {
                mCloseButton?.visibility = View.GONE
            }
        }
    }

}

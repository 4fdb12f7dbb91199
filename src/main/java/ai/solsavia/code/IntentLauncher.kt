/*
 * Builds and launches Intents for links, installed apps and store-style intent URLs. openBrowser
 * turns an "intent" URI, or otherwise a plain URL, into a new-task Intent and hands it to
 * startIntent, which starts it from the current Activity when there is one and from the
 * Application otherwise. getAppOpenIntent finds a launch Intent for an installed package, and
 * parseGPIntent rewrites an encoded intent fragment before parsing it. Failures are logged and
 * give no launch or a null Intent; startIntent has no catch of its own.
 */
package ai.solsavia.code

import ai.solsavia.common.log.logW
import ai.solsavia.common.utils.ContextUtils
import ai.solsavia.web.utils.RomUtils
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build

internal object IntentLauncher {
    val instance: IntentLauncher get() = this

    fun openBrowser(str: String?) {
        try {
            var intent: Intent?
            if (str.isNullOrEmpty() || !(str.startsWith("intent"))) {
                intent = null
            } else {
                intent = Intent.parseUri(str, Intent.URI_INTENT_SCHEME)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.addCategory("android.intent.category.BROWSABLE")
                // Clearing component and selector after parsing, together with the BROWSABLE
                // category, stops the parsed URI from naming a specific component to launch.
                intent.component = null
                intent.selector = null
            }

            if (intent == null) {
                intent = Intent(Intent.ACTION_VIEW, Uri.parse(str))
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                if (!RomUtils.isHuawei()) {
                    intent.addCategory("android.intent.category.BROWSABLE")
                    intent.component = null
                }
            }
            startIntent(intent)
        }catch (e: Throwable) {
            logW("a openBrowser error: ", e)
        }
    }

    /**
     * 获取打开App的Intent
     * @param context 上下文环境
     * @param packageName 包名
     */
    fun getAppOpenIntent(context: Context?, packageName: String): Intent? {
        val manager = context?.packageManager
        if (manager == null) {
            logW("a getAppOpenIntentByPackageName $packageName, error: manager is null")
            return null
        }

        return try {
            var intent: Intent?  =null
            // Below Android 11 (R) the package manager's launch intent is tried first; from R
            // onward intent stays null here, so the launcher query below is always used.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                intent = manager.getLaunchIntentForPackage(packageName)
            }
            if (intent == null) {
                // getPackageInfo throws if the package is not installed, and next() throws if no
                // launcher activity matches; both end in the catch, which returns null.
                val packageInfo = manager.getPackageInfo(packageName, 0)
                val resolveIntent = Intent(Intent.ACTION_MAIN, null)
                resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER)
                resolveIntent.setPackage(packageInfo.packageName)
                val resolves = manager.queryIntentActivities(resolveIntent, 0)
                val resolve = resolves.iterator().next()
                if (resolve != null) {
                    intent = Intent(Intent.ACTION_MAIN)
                    intent.addCategory(Intent.CATEGORY_LAUNCHER)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    val componentName =ComponentName(packageName, resolve.activityInfo.name)
                    // 没有可用的启动Intent时，使用查询到的入口Activity
                    intent.component = componentName
                }
            } else {
                // NEW_TASK is added because startIntent may start the Intent from the Application
                // context rather than an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
             intent
        } catch (throwable: Throwable) {
            ThrowableLogger.logWarning(
                throwable,
                StringBuilder().append("a getAppOpenIntentByPackageName ").append(packageName).append(", error: ")
            )
            null
        }
    }


    fun startIntent(intent: Intent){
        val activity = ContextUtils.getActivity();
        if (activity != null) {
            activity.startActivity(intent);
        } else {
            ContextUtils.getApplication()!!.startActivity(intent);
        }
    }


    fun parseGPIntent(originalUrl: String): Intent? {
        return try {

            var url = originalUrl
            // 预处理：把编码的 %23 还原为 #，并把其后的 & 替换为 ;，方便解析
            val idx = url.indexOf("%23Intent&")
            if (idx != -1) {
                url = url.substring(0, idx) + "#" + url.substring(idx + 3).replace('&', ';')
            }
            val intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
            intent.addCategory("android.intent.category.BROWSABLE")
            intent.component = null
            intent.selector = null
            intent
        } catch (t: Throwable) {
            ThrowableLogger.logWarning(t, StringBuilder().append("a parseGPIntent error: "))
            null
        }
    }

}

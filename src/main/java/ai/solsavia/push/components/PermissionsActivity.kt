/*
 * Shows the system prompt for one runtime permission in a short-lived activity and sends the
 * result to a callback registered under a caller-chosen type key. Callers register a
 * PermissionCallback with registerAsCallback and then call startPrompt, which launches this
 * activity with the type, the Android permission name and a callback class name as extras.
 * onCreate or onNewIntent reads those extras and makes the request. onRequestPermissionsResult
 * closes the activity and, 500 ms later, calls onGranted or onDenied on the registered callback.
 * The waiting, fallbackToSettings and neverAskAgainClicked flags live in the companion, so every
 * instance and every call shares them.
 */
package ai.solsavia.push.components

import ai.solsavia.analyse.IgnoreTrackAppViewScreenAndAppClick
import ai.solsavia.code.IntCallback
import ai.solsavia.common.log.logW
import ai.solsavia.common.utils.ContextUtils
import ai.solsavia.common.utils.ExecutorUtils
import ai.solsavia.sdk.code.R

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle

import androidx.core.app.ActivityCompat

import java.util.concurrent.ConcurrentHashMap

@IgnoreTrackAppViewScreenAndAppClick
internal class PermissionsActivity : Activity() {
    /**
     * Receives the outcome; onDenied gets true only when startPrompt enabled the settings fallback
     * and shouldShowRequestPermissionRationale returned false both before and after the request.
     */
    internal interface PermissionCallback {
        fun onGranted()
        fun onDenied(showSettings: Boolean)
    }

    private var permissionRequestType: String? = null
    private var androidPermissionString: String? = null

    private fun registerCallbackHandlers(bundle: Bundle) {
        // Class.forName loads and initializes the named class, so any static initializer it has
        // runs here; a name that cannot be found is only logged, and the request still goes ahead.
        val clazz = bundle.getString(INTENT_EXTRA_CALLBACK_CLASS) ?: return
        try {
            Class.forName(clazz)
        } catch (t: Throwable) {
            logW("Could not find callback class for PermissionActivity: $clazz")
        }
    }

    private fun requestPermission(permString: String?) {
        // The shared waiting flag stops a second request from starting while one is pending; only
        // onRequestPermissionsResult clears it.
        if (waiting || permString == null || permString.isEmpty()) return
        waiting = true

        // Records whether rationale was false before asking. For example, on a first request
        // rationale is false, so this becomes true; if the user then denies once, rationale turns
        // true and shouldShowSettings returns false.
        neverAskAgainClicked = !(permString != null && permString.isNotEmpty() && ActivityCompat.shouldShowRequestPermissionRationale(this, permString))
        val perms = arrayOf(permString)
        // Let a request-code validator see the code before the request is made
        val self: Any = this
        if (self is IntCallback) self.accept(PERMISSION_REQUEST_CODE)
        requestPermissions(perms, PERMISSION_REQUEST_CODE)
    }

    /**
     * Combines three checks: the fallbackToSettings flag from startPrompt, the rationale value
     * recorded before the request, and the rationale value asked again now.
     */
    private fun shouldShowSettings(): Boolean {
        if (!fallbackToSettings || !neverAskAgainClicked) return false
        return !(androidPermissionString != null && androidPermissionString!!.isNotEmpty() && ActivityCompat.shouldShowRequestPermissionRationale(
            this,
            androidPermissionString!!
        ))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handleBundleParams(intent?.extras)
    }

    /**
     * startPrompt uses FLAG_ACTIVITY_REORDER_TO_FRONT, so when an instance already exists the new
     * extras arrive here instead of in onCreate.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleBundleParams(intent?.extras)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // waiting is cleared for any request code, so startPrompt accepts new prompts again even
        // if the code does not match.
        waiting = false
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // The callback runs 500 ms after finish() below; only index 0 of grantResults is read
            // because a single permission is requested.
            ExecutorUtils.postDelayed(
                {
                    val granted = grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    val callback = callbackMap[permissionRequestType]
                    // If no callback is registered for the type, or unregisterAsCallback removed
                    // it, the result is dropped with a warning.
                    if (callback == null) {
                        logW("$TAG + Missing handler for permissionRequestType: $permissionRequestType")
                        return@postDelayed
                    }
                    if (granted) callback.onGranted()
                    else callback.onDenied(shouldShowSettings())
                }, DELAY_TIME_CALLBACK_CALL
            )
        }
        finish()
        overridePendingTransition(R.anim.em_push_fade_in, R.anim.em_push_fade_out)
    }

    private fun handleBundleParams(bundle: Bundle?) {
        // Without extras there is nothing to request, so the activity closes at once with the same
        // fade used after a result.
        if (bundle == null) {
            finish()
            overridePendingTransition(R.anim.em_push_fade_in, R.anim.em_push_fade_out)
            return
        }
        registerCallbackHandlers(bundle)
        permissionRequestType = bundle.getString(INTENT_EXTRA_PERMISSION_TYPE)
        androidPermissionString = bundle.getString(INTENT_EXTRA_ANDROID_PERMISSION_STRING)
        this.requestPermission(androidPermissionString)
    }

    companion object {
        val TAG: String = PermissionsActivity::class.java.simpleName
        private var fallbackToSettings = false
        private var neverAskAgainClicked = false
        private const val PERMISSION_REQUEST_CODE = 2
        private const val DELAY_TIME_CALLBACK_CALL = 500L
        private val callbackMap = ConcurrentHashMap<String, PermissionCallback>()
        private const val REQUEST_SETTINGS = 3
        private const val INTENT_EXTRA_PERMISSION_TYPE = "INTENT_EXTRA_PERMISSION_TYPE"
        private const val INTENT_EXTRA_ANDROID_PERMISSION_STRING =
            "INTENT_EXTRA_ANDROID_PERMISSION_STRING"
        private const val INTENT_EXTRA_CALLBACK_CLASS = "INTENT_EXTRA_CALLBACK_CLASS"
        private var waiting = false
        /**
         * Returns without effect while a request is pending; fallbackToSettings is stored in the
         * companion and read when the result arrives, so each call overwrites it for all.
         */
        fun startPrompt(
            fallbackToSettings: Boolean,
            permissionType: String?,
            permission: String?,
            callbackClass: Class<*>
        ) {
            if (waiting) return
            PermissionsActivity.fallbackToSettings = fallbackToSettings
            try {
                val context = ContextUtils.activity
				// With no current activity the application context is used, and starting an
				// activity from it needs FLAG_ACTIVITY_NEW_TASK; any exception, including from the
				// !! below, is only printed by the catch.
				if (context == null) {
					val application = ContextUtils.application
					val intent = Intent(application, PermissionsActivity::class.java)
					intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
					intent.putExtra(INTENT_EXTRA_PERMISSION_TYPE, permissionType)
						.putExtra(INTENT_EXTRA_ANDROID_PERMISSION_STRING, permission)
						.putExtra(INTENT_EXTRA_CALLBACK_CLASS, callbackClass.name)
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
					application!!.startActivity(intent)
				} else {
					val intent = Intent(context, PermissionsActivity::class.java)
					intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
					intent.putExtra(INTENT_EXTRA_PERMISSION_TYPE, permissionType)
						.putExtra(INTENT_EXTRA_ANDROID_PERMISSION_STRING, permission)
						.putExtra(INTENT_EXTRA_CALLBACK_CLASS, callbackClass.name)
					context.startActivity(intent)
					context.overridePendingTransition(R.anim.em_push_fade_in, R.anim.em_push_fade_out)
				}
			} catch (t: Throwable) {
				t.printStackTrace()
			}
        }

        /**
         * Must be called before startPrompt with the same permissionType; registering that type
         * again replaces the earlier callback.
         */
        fun registerAsCallback(permissionType: String, callback: PermissionCallback) {
            callbackMap[permissionType] = callback
        }

        fun unregisterAsCallback(permissionType: String) {
            callbackMap.remove(permissionType)
        }
    }
}

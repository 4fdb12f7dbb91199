/*
 * Collects fixed string constants shared across the SDK. The private constructor stops
 * instantiation, so the values are reached only through the companion.
 */
package ai.solsavia.common

/**
 * SDK中一些通用的常量
 */
internal class BaseConstants private constructor() {

    companion object {

        const val META_APP_KEY = "ai.solsavia.sdk.APP_KEY"

        const val SDK_VERSION = "1.4.1"

        @JvmField
        val PKG_GP = "com.android.vending"

        /**
         * 保存设备信息的存储空间
         */
        const val SP_NAME = "EmConfig"

        /**
         * 参数 [BaseConstants.SP_NAME] 中保存设备cdid的key
         */
        const val SP_KEY_CDID = "cdid"

        /**
         * 参数 [BaseConstants.SP_NAME] 中保存设备ssid的key
         */
        const val SP_KEY_SSID = "ssid"

        /**
         * 参数 [BaseConstants.SP_NAME] 中保存宿主app的key的key
         */
        const val SP_KEY_APP_KEY = "em_app_key"

        /**
         * 参数 [BaseConstants.SP_NAME] 中保存设备SDK初始化参数的key
         */
        const val SP_KEY_INIT_CONFIG = "em_init_config"
    }

}

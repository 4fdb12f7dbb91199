/*
 * Wraps the shared preferences held by ConfigPrefsHolder.instance in static typed getters and
 * setters that Java can call. Each read passes the caller's default through, and each write opens
 * a fresh editor and commits it with apply.
 */
package ai.solsavia.common.utils

import ai.solsavia.code.ConfigPrefsHolder

/**
 * Not instantiable; only the companion's static methods are used.
 */
class SPUtils private constructor(){
    companion object{
        @JvmStatic
        fun getBoolean(key: String, defaultValue:Boolean): Boolean {
            return ConfigPrefsHolder.instance.sharedPreferences.getBoolean(key, defaultValue)
        }

        @JvmStatic
        fun getInt(key: String, defaultValue:Int): Int {
            return ConfigPrefsHolder.instance.sharedPreferences.getInt(key, defaultValue)
        }

        @JvmStatic
        fun getLong(key: String, defaultValue:Long): Long {
            return ConfigPrefsHolder.instance.sharedPreferences.getLong(key, defaultValue)
        }

        @JvmStatic
        fun getString(key: String, defaultValue:String): String {
            // getString may return null, so the default is substituted again to keep the return
            // type non-null.
            return ConfigPrefsHolder.instance.sharedPreferences.getString(key, defaultValue)?:defaultValue
        }

        @JvmStatic
        fun putBoolean(key: String, value:Boolean){
            // apply reports no failure; the in-memory value changes at once while the disk write
            // happens in the background.
            ConfigPrefsHolder.instance.sharedPreferences.edit().putBoolean(key, value).apply()
        }

        @JvmStatic
        fun putInt(key: String, value:Int){
            ConfigPrefsHolder.instance.sharedPreferences.edit().putInt(key, value).apply()
        }

        @JvmStatic
        fun putLong(key: String, value:Long){
            ConfigPrefsHolder.instance.sharedPreferences.edit().putLong(key, value).apply()
        }

        @JvmStatic
        fun putString(key: String, value:String){
            ConfigPrefsHolder.instance.sharedPreferences.edit().putString(key, value).apply()
        }
    }
}

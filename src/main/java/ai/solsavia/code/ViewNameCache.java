/*
 * Two 64-entry LRU caches keyed by the string form of an object's hashCode. getViewName only reads
 * viewNameCache and returns null on a miss. getClassName fills classNameCache itself, so each
 * class's name is computed once while its entry stays cached.
 */
package ai.solsavia.code;

import android.text.TextUtils;
import android.util.LruCache;
import android.view.View;

public class ViewNameCache {

   public final LruCache<String, ViewNameCache.ViewNameEntry> viewNameCache = new LruCache(64);
   public final LruCache<String, String> classNameCache = new LruCache(64);

   public static final class SingletonHolder {
      public static final ViewNameCache INSTANCE = new ViewNameCache();
   }

   public static class ViewNameEntry {
      public String name;
   }

   public String getViewName(View view) {
      if (view == null) {
         return null;
      } else {
         // The key is the view's hashCode as text, for example "123456".
         ViewNameCache.ViewNameEntry viewNameCacheEntry = this.viewNameCache.get(view.hashCode() + "");
         return viewNameCacheEntry != null ? viewNameCacheEntry.name : null;
      }
   }

   public String getClassName(Class<?> clazz) {
      if (clazz == null) {
         return null;
      } else {
         String className = classNameCache.get(clazz.hashCode() + "");
         if (className == null) {
            // getCanonicalName is null for anonymous and local classes, so they are stored as
            // "Anonymous".
            className = clazz.getCanonicalName();
            if (TextUtils.isEmpty(className)) {
               className = "Anonymous";
            }

            classNameCache.put(clazz.hashCode() + "", className);
         }

         return className;
      }
   }
}

/*
 * Snaps the raw device orientation reported by OrientationEventListener to the nearest quarter
 * turn and keeps it in orientation.
 */
package ai.solsavia.code;

import android.content.Context;
import android.view.OrientationEventListener;

public final class OrientationTracker extends OrientationEventListener {
   public boolean orientationReady;
   public int orientation;

   public OrientationTracker(Context context, int rate) {
      super(context, rate);
   }

   @Override
   public void onOrientationChanged(int orientation) {
      // -1 is the platform's ORIENTATION_UNKNOWN value, for example a device lying flat, so the
      // last stored value is kept.
      if (orientation == -1) {
         return;
      }

      int orientationDegree = 0;
      // Each 90-degree sector is centred on its quarter: 350 and 30 give 0, 50 gives 90, 200 gives
      // 180 and 300 gives 270.
      if (315 <= orientation && orientation < 360 || orientation >= 0 && orientation < 45) {
         orientationDegree = 0;
      } else if (45 <= orientation && orientation < 135) {
         orientationDegree = 90;
      } else if (135 <= orientation && orientation < 225) {
         orientationDegree = 180;
      } else if (225 <= orientation && orientation < 315) {
         orientationDegree = 270;
      } else {
         return;
      }

      this.orientation = orientationDegree;
   }
}

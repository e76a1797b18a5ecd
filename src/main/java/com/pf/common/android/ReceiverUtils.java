/*
 * Turns off manifest broadcast receivers at run time through PackageManager. disableReceivers
 * wraps its varargs in a list, and the shared loop reads each receiver's current setting. It
 * writes the new one only when the two differ, using DONT_KILL_APP so the app process keeps
 * running.
 */
package com.pf.common.android;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.pf.common.utility.Log;

import java.util.Arrays;

public final class ReceiverUtils {
  public static void disableReceivers(Context context, Class<?>... receiverClasses) {
    setReceiversStateArray(context, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, receiverClasses);
  }

  private static void setReceiversState(Context context, int newState, Iterable<Class<?>> receiverClasses) {
    // ComponentName takes its package from this context, so the receivers must belong to this app.
    Context applicationContext = context.getApplicationContext();
    PackageManager packageManager = applicationContext.getPackageManager();
    for (Class<?> receiverClass : receiverClasses) {
      ComponentName receiver = new ComponentName(applicationContext, receiverClass);
      // This is the setting stored by setComponentEnabledSetting. It reads
      // COMPONENT_ENABLED_STATE_DEFAULT until one is stored, even if the manifest itself disables
      // the receiver, so such a receiver is still written explicitly once.
      int currentState = packageManager.getComponentEnabledSetting(receiver);
      Log.d("Receivers", "receiverClass=" + receiverClass + ", currentState=" + currentState + ", newState=" + newState);
      // Skipping receivers already in the target state avoids redundant writes.
      if (currentState != newState) {
        packageManager.setComponentEnabledSetting(receiver, newState, PackageManager.DONT_KILL_APP);
      }
    }
  }

  private static void setReceiversStateArray(Context context, int newState, Class<?>... receiverClasses) {
    setReceiversState(context, newState, Arrays.asList(receiverClasses));
  }
}

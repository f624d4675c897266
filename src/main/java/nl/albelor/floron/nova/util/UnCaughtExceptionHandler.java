/*
 * Replaces a thread's crash behaviour. On an uncaught exception it restarts the app at a chosen
 * activity class in a new, cleared task, passing a flag, the crashing activity's simple class name
 * and the exception as extras. It then ends the current process.
 */
package nl.albelor.floron.nova.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.PrintWriter;
import java.io.StringWriter;

public class UnCaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
  private final Activity activity;
  private final Class<?> myActivityClass;

  public UnCaughtExceptionHandler(Activity activity, Class<?> cls) {
    this.activity = activity;
    myActivityClass = cls;
  }

  @Override
  public void uncaughtException(Thread thread, Throwable exception) {
    StringWriter stackTrace = new StringWriter();
    exception.printStackTrace(new PrintWriter(stackTrace));
    Intent intent = new Intent(activity, myActivityClass);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
      | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    Bundle forgetbundle = new Bundle();
    forgetbundle.putBoolean("returnFromUnexpectedError", true);
    forgetbundle.putString("returnFromUnexpectedErrorClass", activity.getClass().getSimpleName());
    forgetbundle.putSerializable("exception", exception);
    intent.putExtras(forgetbundle);
    // The restart is requested before the process is killed; in the reverse order, no activity
    // would be launched.
    activity.startActivity(intent);
    android.os.Process.killProcess(android.os.Process.myPid());
    System.exit(0);
  }
}

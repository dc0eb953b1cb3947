/*
 * Keeps the running Application object in a static field from onCreate onward, so code without a
 * Context can obtain one.
 */
package bn.gov.egnc.jpke_smartconsumer;

import android.app.Application;
import android.content.Context;

// Set the application-level context variable
public class MyApplication extends Application
{
  private static Context instance;
  
  public static Context getInstance()
  {
    return instance;
  }
  
  @Override
  public void onCreate()
  {
    super.onCreate();
    instance = this;
  }
}

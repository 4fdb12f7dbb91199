/*
 * Forwards four lifecycle callbacks (attach, create, configuration change, terminate) to
 * GAApplicationHolder, each after the superclass call, so the SDK's static setup and teardown
 * follow the app's lifecycle.
 */
package com.ga.sdk.app;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

/**
 * SDK第一步需要在AndroidManifest.xml中设置当前类, 将com.ga.sdk.app.GAApplication<br/>
 * 设置到 <code>&lt;Application  android:name="..."... /&gt; </code>.
 * SDK所有生命周期都起始于此类。
 * @see GAApplicationHolder
 */
public class GAApplication extends Application {
  @Override
  protected void attachBaseContext(Context base) {
    super.attachBaseContext(base);
    // The superclass call must run first so the base context is attached before the holder reads
    // the package name and assets through it.
    GAApplicationHolder.onAttachBaseContext(this, base);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    GAApplicationHolder.onCreate(this);
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    GAApplicationHolder.onConfigurationChanged(newConfig);
  }

  @Override
  public void onTerminate() {
    super.onTerminate();
    GAApplicationHolder.onTerminate(this);
  }

}

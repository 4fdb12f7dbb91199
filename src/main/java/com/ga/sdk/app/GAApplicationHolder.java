/*
 * Runs the SDK's start-up and shutdown steps from the application lifecycle, but only in the app's
 * main process, found by matching the current process name against the package name. At attach
 * time it stores the Application, starts logging, loads the bundled property files into
 * GAGlobalConfig and initialises HttpClient. At onCreate it initialises plugins, which therefore
 * run after that config is loaded. At terminate it releases logging and HttpClient.
 */
package com.ga.sdk.app;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import com.ga.sdk.common.http.HttpClient;
import com.ga.sdk.plugin.GAPlugins;

/**
 * 对启动登陆进行生命周期控制与初始化
 */
public class GAApplicationHolder {

  /**
   * Set only in the main process by onAttachBaseContext; stays null in other processes and before
   * that call.
   */
  private static Application currApplication;

  public static Application getCurrApplication() {
    return currApplication;
  }


  /**
   * 判断是否为主进程
   */
  private static boolean isMainProcess(Context applicationContext) {
    try {
      String currentProcessName = getCurrentProcessName(applicationContext);
      String mainName = applicationContext.getPackageName();
      return mainName.equals(currentProcessName);
    } catch (Exception e){
      Log.e("PLAYFUNSDK","ApplicationHolder isMainProcess e:" + e.getMessage());
      //当获取当前进程名异常时需要把当前进程看做主进程，否则可能导致host等信息无法初始化
      return true;
    }
  }

  /**
   * 获取当前进程名
   */
  private static String getCurrentProcessName(Context applicationContext) {
    int pid = android.os.Process.myPid();
    // If no running process has this pid, the empty name fails the package-name comparison and the
    // process counts as not main; any exception here reaches isMainProcess, which treats the
    // process as main.
    String processName = "";
    ActivityManager manager = (ActivityManager) applicationContext.getSystemService(Context.ACTIVITY_SERVICE);
    for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
      if (process.pid == pid) {
        processName = process.processName;
      }
    }
    return  processName;
  }

  /**
   * 设置基础区域变化
   */
  public static void onAttachBaseContext(Application application, Context context) {
    if(!isMainProcess(context)){
      return;
    }
    currApplication = application;

    // Logging is initialised before anything logs through it, and loadLocalParams must run before
    // the version lines below read localVersion.
    com.ga.sdk.common.log.Log.init(context);
    com.ga.sdk.common.log.Log.d("PLAYFUNSDK", "GAApplicationHolder", "================GA SDK Start================");
    com.ga.sdk.common.log.Log.d("PLAYFUNSDK", "GAApplicationHolder", "begin to load local params");

    GAGlobalConfig.getInstance().loadLocalParams(context);
    HttpClient.getInstance().init(true);

    com.ga.sdk.common.log.Log.d("PLAYFUNSDK", "GAApplicationHolder", "current sdk version:"
            + GAGlobalConfig.getInstance().getLocalSDKVersionName()
            + "\nversion code:"
            + GAGlobalConfig.getInstance().getLocalSDKVersionCode());
  }

  /**
   * 创建初始化
   */
  public static void onCreate(Application application) {
    if(!isMainProcess(application)){
      return;
    }
    com.ga.sdk.common.log.Log.d("PLAYFUNSDK", "GAApplicationHolder", "begin to load plugins.");
    // Plugin failures are logged and swallowed so an exception here does not abort the
    // application's onCreate.
    try {
      GAPlugins.getInstance().initPlugins(application);
    }catch (Exception e){
      com.ga.sdk.common.log.Log.e("PLAYFUNSDK", "GAApplicationHolder", "Application onCreate", e);
    }

  }

  /**
   * 变更配置
   */
  public static void onConfigurationChanged(Configuration newConfig) {
  }

  /**
   * 销毁应用
   */
  public static void onTerminate(Application application) {
    if(!isMainProcess(application)){
      return;
    }
    // Skipped in secondary processes, matching onAttachBaseContext, which only set these up in the
    // main process.
    com.ga.sdk.common.log.Log.destroy();
    HttpClient.getInstance().destroy();
  }

}

/*
 * Shares links, images and videos through the Android system chooser. The onShare* entry points
 * check the GAShareData, then build an ACTION_SEND intent; files are exposed as FileProvider
 * content URIs under the package's ".fileprovider" authority with a read grant, and the chooser
 * passes through applyPrivacyOptions before it is started. Link, video and single-photo choosers
 * are started for a result with SHARE_REUQESTCODE, and the listener registered in init turns that
 * returning request code into onShareResult(true), so init has to run first for success to be
 * reported. Failures in link and video sharing report onShareResult(false) directly.
 */
package com.ga.sdk.share.system;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.ga.sdk.common.activity.ActivityLifeCycleManager;
import com.ga.sdk.common.activity.IActivityLifeCycleListener;
import com.ga.sdk.common.log.Log;
import com.ga.sdk.data.GAParams;
import com.ga.sdk.data.GAShareData;
import com.ga.sdk.plugin.share.IShare;
import com.ga.sdk.service.GASDKManager;

import java.io.File;
import java.util.ArrayList;

public class GANativeShare implements IShare {
  /**
   * Request code shared by every chooser started with startActivityForResult here; the listener
   * registered in init matches returns against it.
   */
  private static int SHARE_REUQESTCODE = 110011;

  /**
   * The file becomes a FileProvider content URI with a read grant, wrapped in a chooser titled by
   * title, and is started only if some activity resolves it; otherwise nothing happens and no
   * result is reported.
   */
  public void sharePhoto(Activity activity, String title, File imageFile) {
    Uri uri = getFileProviderUri(activity, imageFile);
    Intent share = new Intent();
    share.setAction(Intent.ACTION_SEND);
    share.putExtra(Intent.EXTRA_STREAM, uri);
    share.setType("image/*");
    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    Intent shareIntent = Intent.createChooser(share, title);
    applyPrivacyOptions(shareIntent);
    if (shareIntent.resolveActivity(activity.getPackageManager()) != null) {
      activity.startActivityForResult(shareIntent, SHARE_REUQESTCODE);
    }
  }

  /**
   * Unlike sharePhoto, the chooser is started with startActivity, so no onActivityResult arrives
   * with SHARE_REUQESTCODE and the init listener reports no share result.
   */
  public void shareMultiplePhotos(Context context, String title, ArrayList<File> files) {
    ArrayList<Uri> uris = new ArrayList<>();
    for (File file : files) {
      uris.add(getFileProviderUri(context, file));
    }

    Intent shareIntent = new Intent();
    shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
    shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
    shareIntent.setType("image/*");
    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

    Intent chooser = Intent.createChooser(shareIntent, title);
    applyPrivacyOptions(chooser);
    if (chooser.resolveActivity(context.getPackageManager()) != null) {
      context.startActivity(chooser);
    }
  }

  /**
   * Sends the file as the intent data together with a fixed text and title extra; also started
   * with startActivity, so no share result is reported.
   */
  public void shareContentPreview(Context context, String title, File file) {
    Uri fileUri = getFileProviderUri(context, file);

    Intent shareIntent = new Intent();
    shareIntent.setAction(Intent.ACTION_SEND);
    shareIntent.putExtra(Intent.EXTRA_TEXT,
            "https://developer.android.com/training/sharing/");
    shareIntent.putExtra(Intent.EXTRA_TITLE, "Introducing content previews");
    shareIntent.setData(fileUri);
    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

    Intent chooser = Intent.createChooser(shareIntent, title);
    applyPrivacyOptions(chooser);
    if (chooser.resolveActivity(context.getPackageManager()) != null) {
      context.startActivity(chooser);
    }
  }

  /**
   * The authority is the package name plus ".fileprovider", e.g. "com.game.app.fileprovider";
   * getUriForFile fails unless a FileProvider with that authority is declared for the app and the
   * file lies under one of its configured paths.
   */
  private static Uri getFileProviderUri(Context context, File file) {
    String authority = context.getPackageName() + ".fileprovider";
    return FileProvider.getUriForFile(context, authority, file);
  }

  /**
   * Applied only on API 33 and above; on older devices the chooser is left unchanged.
   */
  private static void applyPrivacyOptions(Intent intent) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      intent.putExtra(Intent.EXTRA_EXCLUDE_COMPONENTS, new String[0]);
      intent.putExtra(Intent.EXTRA_PHONE_NUMBER, "REDACTED");
      intent.putExtra(Intent.EXTRA_EMAIL, "REDACTED");
    }
  }

  @Override
  public void onShareLink(Activity activity, GAShareData shareData) {
    // Each validation failure reports onShareResult(false) and returns before any intent is built.
    if (activity == null) {
      Log.e("PLAYFUNSDK", GANativeShare.class.getSimpleName(), "onShareLink: activity is null");
      GASDKManager.getInstance().onShareResult(false);
      return;
    }
    if (shareData == null) {
      Log.e("PLAYFUNSDK", GANativeShare.class.getSimpleName(), "onShareLink: shareData is null");
      GASDKManager.getInstance().onShareResult(false);
      return;
    }
    String linkUrl = shareData.getLinkUrl();
    if (TextUtils.isEmpty(linkUrl)) {
      Log.e("PLAYFUNSDK", GANativeShare.class.getSimpleName(), "onShareLink: linkUrl is empty");
      GASDKManager.getInstance().onShareResult(false);
      return;
    }
    String title = shareData.getTitle();
    String description = shareData.getDesc();
    if (TextUtils.isEmpty(title)) {
      title = null;
    }
    if (TextUtils.isEmpty(description)) {
      description = null;
    }
    shareLinkInternal(activity, title, description, linkUrl);
  }

  @Override
  public void onSharePhoto(Activity activity, GAShareData shareData) {
    // An empty image path starts nothing and reports no share result; an empty title reaches the
    // chooser as an empty string.
    String path = shareData.getImageFilePath();
    String title = shareData.getTitle();
    if (!TextUtils.isEmpty(path)) {
      File imageFile = new File(path);
      if (TextUtils.isEmpty(title)) {
        title = "";
      }
      sharePhoto(activity, title, imageFile);
    }
  }

  @Override
  public void onShareVideo(Activity activity, GAShareData shareData) {
    if (activity == null) {
      Log.e("PLAYFUNSDK", GANativeShare.class.getSimpleName(), "onShareVideo: activity is null");
      GASDKManager.getInstance().onShareResult(false);
      return;
    }
    if (shareData == null) {
      Log.e("PLAYFUNSDK", GANativeShare.class.getSimpleName(), "onShareVideo: shareData is null");
      GASDKManager.getInstance().onShareResult(false);
      return;
    }
    String videoFilePath = shareData.getVideoFilePath();
    if (TextUtils.isEmpty(videoFilePath)) {
      Log.e("PLAYFUNSDK", GANativeShare.class.getSimpleName(), "onShareVideo: videoFilePath is empty");
      GASDKManager.getInstance().onShareResult(false);
      return;
    }
    File videoFile = new File(videoFilePath);
    // The file must exist on disk; a missing file is reported as a failure before any FileProvider
    // URI is built.
    if (!videoFile.exists()) {
      Log.e("PLAYFUNSDK", GANativeShare.class.getSimpleName(), "onShareVideo: video file does not exist: " + videoFilePath);
      GASDKManager.getInstance().onShareResult(false);
      return;
    }
    String title = shareData.getTitle();
    String description = shareData.getDesc();
    if (TextUtils.isEmpty(title)) {
      // A missing title falls back to "Video Share", which also becomes the chooser title.
      title = "Video Share";
    }
    shareVideoInternal(activity, title, description, videoFile);
  }

  /**
   * Builds a text/plain share text from the parts present: title "Event", description "Join us"
   * and link L give "Event\nJoin us\nL" with subject "Event"; with only a title the text is just L
   * and the title goes into the subject.
   */
  private void shareLinkInternal(Activity activity, String title, String description, String linkUrl) {
    try {
      Intent shareIntent = new Intent();
      shareIntent.setAction(Intent.ACTION_SEND);

      boolean hasTitle = !TextUtils.isEmpty(title);
      boolean hasDescription = !TextUtils.isEmpty(description);

      if (hasTitle && hasDescription) {
        String shareText = title + "\n" + description + "\n" + linkUrl;
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
      } else if (hasDescription) {
        String shareText = description + "\n" + linkUrl;
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
      } else {
        String shareText = linkUrl;
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        if (hasTitle) {
          shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        }
      }

      shareIntent.setType("text/plain");

      try {
        Uri.parse(linkUrl);
      } catch (Exception e) {
        Log.w("PLAYFUNSDK", GANativeShare.class.getSimpleName(), "Failed to parse link URL: " + e.getMessage());
      }

      // The chooser title falls back to "Link Share" when no title is given.
      Intent chooser = Intent.createChooser(shareIntent, hasTitle ? title : "Link Share");
      applyPrivacyOptions(chooser);

      // When no activity can handle the chooser, failure is reported at once; success is reported
      // later by the init listener when the chooser returns.
      if (chooser.resolveActivity(activity.getPackageManager()) != null) {
        activity.startActivityForResult(chooser, SHARE_REUQESTCODE);
        Log.d("PLAYFUNSDK", GANativeShare.class.getSimpleName(), "Share link intent started successfully");
      } else {
        Log.e("PLAYFUNSDK", GANativeShare.class.getSimpleName(), "No app can handle this share intent");
        GASDKManager.getInstance().onShareResult(false);
      }
    } catch (Exception e) {
      // Any exception while building or starting the intent is logged and reported as a failed
      // share rather than thrown to the caller.
      Log.e("PLAYFUNSDK", GANativeShare.class.getSimpleName(), "Failed to share link: " + e.getMessage());
      GASDKManager.getInstance().onShareResult(false);
    }
  }

  private void shareVideoInternal(Activity activity, String title, String description, File videoFile) {
    try {
      Uri videoUri = getFileProviderUri(activity, videoFile);

      Intent shareIntent = new Intent();
      shareIntent.setAction(Intent.ACTION_SEND);
      shareIntent.putExtra(Intent.EXTRA_STREAM, videoUri);

      // Set MIME type based on file extension
      String mimeType = getVideoMimeType(videoFile.getAbsolutePath());
      shareIntent.setType(mimeType);
      shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

      // Add description if provided
      if (!TextUtils.isEmpty(description)) {
        shareIntent.putExtra(Intent.EXTRA_TEXT, description);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
      }

      Intent chooser = Intent.createChooser(shareIntent, title);
      applyPrivacyOptions(chooser);

      if (chooser.resolveActivity(activity.getPackageManager()) != null) {
        activity.startActivityForResult(chooser, SHARE_REUQESTCODE);
        Log.d("PLAYFUNSDK", GANativeShare.class.getSimpleName(), "Share video intent started successfully");
      } else {
        Log.e("PLAYFUNSDK", GANativeShare.class.getSimpleName(), "No app can handle this video share intent");
        GASDKManager.getInstance().onShareResult(false);
      }
    } catch (Exception e) {
      Log.e("PLAYFUNSDK", GANativeShare.class.getSimpleName(), "Failed to share video: " + e.getMessage());
      GASDKManager.getInstance().onShareResult(false);
    }
  }

  private String getVideoMimeType(String filePath) {
    String extension = filePath.substring(filePath.lastIndexOf('.') + 1).toLowerCase();
    switch (extension) {
      case "mp4":
        return "video/mp4";
      case "avi":
        return "video/x-msvideo";
      case "mkv":
        return "video/x-matroska";
      case "mov":
        return "video/quicktime";
      case "flv":
        return "video/x-flv";
      case "webm":
        return "video/webm";
      case "3gp":
        return "video/3gpp";
      default:
        return "video/*";
    }
  }

  @Override
  public void init(Context context, GAParams initData) {
    // Registers under the key "NativeShare"; only onActivityResult does any work, and every other
    // lifecycle callback is empty.
    ActivityLifeCycleManager.getInstance().addListener("NativeShare", new IActivityLifeCycleListener() {
      @Override
      public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.d("PLAYFUNSDK", GANativeShare.class.getSimpleName(), "onActivityResult called in native share.requestCode:" + requestCode);
        // resultCode and data are not examined; any return carrying SHARE_REUQESTCODE is reported
        // as true.
        if (requestCode == SHARE_REUQESTCODE) {
          GASDKManager.getInstance().onShareResult(true);
        }
      }

      @Override
      public void onConfigurationChanged(Activity activity, Configuration newConfig) {

      }

      @Override
      public void onCreate(Activity activity) {

      }

      @Override
      public void onStart(Activity activity) {

      }

      @Override
      public void onResume(Activity activity) {

      }

      @Override
      public void onPause(Activity activity) {

      }

      @Override
      public void onStop(Activity activity) {

      }

      @Override
      public void onRestart(Activity activity) {

      }

      @Override
      public void onDestroy(Activity activity) {

      }

      @Override
      public void attachBaseContext(Activity activity, Context newBase) {

      }

      @Override
      public void onNewIntent(Activity activity, Intent intent) {

      }

      @Override
      public void onRequestPermissionResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {

      }

      @Override
      public void onBackPressed(Activity activity) {

      }
    });
  }
}

/*
 * Routes Google Cloud Messaging broadcasts: registration results are saved through
 * GeotriggerSharedPreferences and then sent on to GeotriggerService, some registration errors
 * start a retry, and push messages are rebroadcast inside the app and may also be posted as a
 * status bar notification. An app upgrade (PACKAGE_REPLACED) also asks the service to retry
 * registration. The nested NotificationBuilder turns icon and sound names into resources of this
 * app. It falls back first to stored defaults and then to platform defaults, and it fills in the
 * title, ticker and tap intent when build is called. Whether a notification is posted depends on a
 * stored preference, and vibration needs both the system setting and a stored preference.
 */
package com.esri.android.geotrigger;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.esri.android.geotrigger.internal.GeotriggerSharedPreferences;
import com.esri.android.geotrigger.internal.util.GTLog;
import com.esri.android.geotrigger.internal.util.GeotriggerUtils;

import java.util.Random;

/**
 * Handles any incoming push messages and/or Google Cloud Message registration events.
 */
public class MessageReceiver extends BroadcastReceiver {
  private static final String TAG = "MessageReceiver";

  //***************************************
  // Constants
  //***************************************
  public static final String EXTRA_DATA = "com.esri.android.geotrigger.extra.DATA";
  /**
   * Action of the local broadcast sent for every push message; the full set of extras from the
   * incoming intent is nested under EXTRA_DATA as one Bundle.
   */
  public static final String ACTION_PUSH_MESSAGE_RECEIVED = "com.esri.android.geotrigger.action.PUSH_MESSAGE_RECEIVED";

  /**
   * {@inheritDoc}
   */
  public final void onReceive(final Context context, final Intent intent) {
    final String action = intent.getAction();

    // The error extra is checked first, so an intent that carries both an error and a registration
    // id is handled as an error; unregistered takes priority over registration_id.
    if ("com.google.android.c2dm.intent.REGISTRATION".equals(action)) {
      // Handle GCM registration/unregistration events.
      final String registrationId = intent.getStringExtra("registration_id");
      final String unregistered = intent.getStringExtra("unregistered");
      final String error = intent.getStringExtra("error");

      if (!TextUtils.isEmpty(error)) {
        // Only error strings that exactly match a GcmError name get retry handling; any other
        // string is just logged.
        final GcmError gcmError = parseGcmError(error);
        if (gcmError != null) {
          handleGcmError(context, gcmError);
        } else {
          GTLog.logError(TAG, String.format("GCM error: %s!", error));
        }
      } else if (!TextUtils.isEmpty(unregistered)) {
        unregisterPushToken(context);
      } else if (!TextUtils.isEmpty(registrationId)) {
        registerPushToken(context, registrationId);
      }
    } else if ("com.google.android.c2dm.intent.RECEIVE".equals(action)) {
      // Handle push messages.
      handleReceivedMessage(context, intent);
    } else if ("android.intent.action.PACKAGE_REPLACED".equals(action)) {
      // Re-register if we're upgrading the app.
      final Intent service = new Intent(context, GeotriggerService.class);
      // After the app is replaced, registration is requested again through the same retry action
      // used for SERVICE_NOT_AVAILABLE.
      service.setAction("com.esri.android.geotrigger.action.RETRY_GCM_REGISTER");
      context.startService(service);
    }
  }

  private void registerPushToken(final Context context, final String registrationId) {
    final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);

    // The token goes to the service only when setPushToken returns true; if saving it fails, no
    // SEND_PUSH_TOKEN intent is sent.
    if (sharedPrefs != null && GeotriggerSharedPreferences.setPushToken(context, registrationId)) {
      // Only do this if we successfully set the shared preference.
      GTLog.logDebug(TAG, "Successfully registered for GCM notifications.");

      // Register the device token with the Geotrigger Service.
      final Intent service = new Intent(context, GeotriggerService.class);
      service.setAction("com.esri.android.geotrigger.action.SEND_PUSH_TOKEN");
      service.putExtra("com.esri.android.geotrigger.extra.GCM_TOKEN", registrationId);

      context.startService(service);
    }
  }

  private void unregisterPushToken(final Context context) {
    final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);

    if (sharedPrefs != null && GeotriggerSharedPreferences.removePushToken(context)) {
      // Only do this if we successfully removed the shared preference.
      GTLog.logDebug(TAG, "Successfully unregistered from GCM notifications.");

      // Remove the device token from the Geotrigger Service.
      final Intent service = new Intent(context, GeotriggerService.class);
      service.setAction("com.esri.android.geotrigger.action.SEND_PUSH_TOKEN");
      // An empty token string in SEND_PUSH_TOKEN tells the service to remove this device's token.
      service.putExtra("com.esri.android.geotrigger.extra.GCM_TOKEN", "");

      context.startService(service);
    }
  }

  private void handleReceivedMessage(final Context context, final Intent intent) {
    final String profileId = intent.getStringExtra("profile");

    // A message with no profile extra leaves the current tracking profile as it is.
    if (!TextUtils.isEmpty(profileId)) {
      // Set the tracking profile only if the message specifies one.
      GeotriggerService.setTrackingProfile(context, profileId);
    }

    final Bundle extras = new Bundle();
    // The broadcast carries every extra of the push intent, so receivers can read custom keys and
    // not only the fields used for the notification.
    extras.putBundle(EXTRA_DATA, intent.getExtras());

    // Broadcast a message with all of the push data.
    GeotriggerUtils.broadcast(context, ACTION_PUSH_MESSAGE_RECEIVED, extras);

    // Handle notification bars.
    final String alert = intent.getStringExtra("text");
    final String sound = intent.getStringExtra("sound");
    final String icon = intent.getStringExtra("icon");
    // The url extra becomes the target opened when the notification is tapped.
    final String button = intent.getStringExtra("url");
    final String button2 = intent.getStringExtra("data");

    handlePushNotification(context, alert, sound, icon, button, button2);
  }

  /**
   * Enum.valueOf matches names exactly and is case-sensitive, so "SERVICE_NOT_AVAILABLE" maps to a
   * constant while "service_not_available" gives null.
   */
  private static GcmError parseGcmError(final String error) {
    try {
      return GcmError.valueOf(error);
    } catch (final IllegalArgumentException e) {
      return null;
    }
  }

  private void handleGcmError(final Context context, final GcmError gcmError) {
    GTLog.logError(TAG, String.format("GCM error: %s!", gcmError));

    // Only SERVICE_NOT_AVAILABLE, and AUTHENTICATION_FAILED on older devices, start a retry; the
    // other errors are only logged.
    if (gcmError == GcmError.SERVICE_NOT_AVAILABLE) {
      // Retry registration when the service is not available.
      final Intent service = new Intent(context, GeotriggerService.class);
      service.setAction("com.esri.android.geotrigger.action.RETRY_GCM_REGISTER");
      context.startService(service);
    } else if ((gcmError == GcmError.AUTHENTICATION_FAILED) && (Build.VERSION.SDK_INT <= 10)) {
      // Retry using a legacy registration on authentication failures on older devices.
      final Intent service = new Intent(context, GeotriggerService.class);
      service.setAction("com.esri.android.geotrigger.action.RETRY_GCM_REGISTER");
      service.putExtra("com.esri.android.geotrigger.action.USE_LEGACY_GCM", true);
      context.startService(service);
    }
  }

  /**
   * Protected so a subclass can override how notifications are shown; nothing is posted when push
   * handling is turned off in the Geotrigger preferences.
   */
  protected void handlePushNotification(final Context context, final String alert, final String sound, final String icon, final String url,
                                        final String data) {
    if (GeotriggerSharedPreferences.isPushNotificationHandlingEnabled(context)) {
      final AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
      final NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
      // Vibration happens only when the system allows notification vibration and the stored
      // preference also allows it.
      final boolean shouldVibrate = audioManager.shouldVibrate(AudioManager.VIBRATE_TYPE_NOTIFICATION) && GeotriggerSharedPreferences
          .shouldVibrate(context);

      // No title is set here, so build uses the app's label as the title.
      final Notification n = new NotificationBuilder(context).setIcon(icon).setSound(sound).setText(alert).setUrl(url).setVibrate(shouldVibrate).build();
      final Random rand = new Random();
      // Each notification gets a random id, so a new message adds its own entry and does not
      // replace the previous one.
      final int notificationTag = rand.nextInt();

      notificationManager.notify(notificationTag, n);
    }
  }

  /**
   * Holds the title, text, url and content intent until build, because the content intent and the
   * title depend on values that may be set in any order.
   */
  private static class NotificationBuilder {
    private final Notification notification;
    private final Context context;
    private PendingIntent contentIntent;
    private String title;
    private String text;
    private String url;

    public NotificationBuilder(final Context context) {
      this.context = context;
      this.notification = new Notification();
      this.notification.when = System.currentTimeMillis();
      this.notification.defaults |= Notification.DEFAULT_LIGHTS;
      // Auto-cancel removes the notification once the user taps it.
      this.notification.flags |= Notification.FLAG_AUTO_CANCEL;
      // -1 is the value of Notification.STREAM_DEFAULT, so the sound plays on the default stream.
      this.notification.audioStreamType = -1;
    }

    public NotificationBuilder setTitle(final String title) {
      this.title = title;
      return this;
    }

    public NotificationBuilder setText(final String text) {
      this.text = text;
      return this;
    }

    public NotificationBuilder setUrl(final String url) {
      this.url = url;
      return this;
    }

    public NotificationBuilder setSound(final String sound) {
      final Resources resources = context.getResources();
      // Resolution order: the payload name, then the stored default, then the system sound; for
      // example, "chime" resolves to res/raw/chime if that resource exists, and getIdentifier
      // returns 0 when it does not.
      int soundId = !TextUtils.isEmpty(sound) ? resources.getIdentifier(sound, "raw", context.getPackageName()) : 0;
      if (soundId == 0) {
        final String defaultPushSound = GeotriggerSharedPreferences.getPushSound(context);
        soundId = !TextUtils.isEmpty(defaultPushSound) ? resources.getIdentifier(defaultPushSound, "raw", context
            .getPackageName()) : 0;
        if (soundId == 0) {
          GTLog.logDebug(MessageReceiver.TAG, "'sound' not specified in notification payload, default to 'RingtoneManager.TYPE_NOTIFICATION'.");
        }
      }
      // A resolved raw resource is referenced by an android.resource URI built from the package
      // name and the numeric id.
      if (soundId > 0) {
        this.notification.sound = Uri.parse(String.format("android.resource://%s/%s", context.getPackageName(), soundId));
      } else {
        this.notification.sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
      }

      return this;
    }

    public NotificationBuilder setVibrate(final boolean shouldVibrate) {
      if (shouldVibrate) {
        this.notification.defaults |= Notification.DEFAULT_VIBRATE;
      } else {
        // Clears the vibrate bit explicitly, so calling setVibrate again with false undoes an
        // earlier true.
        this.notification.defaults &= ~Notification.DEFAULT_VIBRATE;
      }
      return this;
    }

    public NotificationBuilder setTicker(final String ticker) {
      this.notification.tickerText = ticker;
      return this;
    }

    public NotificationBuilder setIcon(final String icon) {
      final Resources resources = context.getResources();
      // Same fallback chain as for the sound, but the last step is the app's ic_launcher drawable;
      // if even that is missing, the icon field stays unset.
      int iconId = !TextUtils.isEmpty(icon) ? resources.getIdentifier(icon, "drawable", context.getPackageName()) : 0;
      if (iconId == 0) {
        final String defaultIcon = GeotriggerSharedPreferences.getPushIcon(context);
        iconId = !TextUtils.isEmpty(defaultIcon) ? resources.getIdentifier(defaultIcon, "drawable", context.getPackageName()) : 0;
        if (iconId == 0) {
          GTLog.logDebug(MessageReceiver.TAG, "'icon' not specified in notification payload, default to 'ic_launcher'.");
          iconId = resources.getIdentifier("ic_launcher", "drawable", context.getPackageName());
        }
      }
      if (iconId > 0) {
        this.notification.icon = iconId;
      }
      return this;
    }

    public NotificationBuilder setContentIntent(final PendingIntent contentIntent) {
      this.contentIntent = contentIntent;
      return this;
    }

    public Notification build() {
      // build fills any missing fields with defaults: the app label as the title, the title as the
      // ticker, and a tap intent derived from the url.
      if (TextUtils.isEmpty(this.title)) {
        this.setTitle(defaultTitle());
      }
      if (TextUtils.isEmpty(this.notification.tickerText)) {
        setTicker(this.title);
      }
      if (this.contentIntent == null) {
        this.setContentIntent(buildContentIntent());
      }
      // setLatestEventInfo writes the title, text and tap intent into the Notification object
      // created in the constructor; build returns that same object.
      this.notification.setLatestEventInfo(this.context, this.title, this.text, this.contentIntent);
      return this.notification;
    }

    private String defaultTitle() {
      final PackageManager packageManager = context.getPackageManager();
      final ApplicationInfo applicationInfo = context.getApplicationInfo();
      return applicationInfo.loadLabel(packageManager).toString();
    }

    private PendingIntent buildContentIntent() {
      Intent notificationIntent = new Intent();
      // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from outside any
      // activity context.
      if (!TextUtils.isEmpty(url)) {
        notificationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      } else {
        try {
          final PackageManager manager = context.getPackageManager();
          // With no url, tapping opens the app's launch activity; if a RuntimeException is thrown,
          // the empty Intent created above is kept.
          notificationIntent = manager.getLaunchIntentForPackage(context.getPackageName());
        } catch (final RuntimeException e) {
          GTLog.logWarning(MessageReceiver.TAG, "Error building pending intent for Geotrigger Notification.", e);
        }
      }
      // Request code 0 with FLAG_UPDATE_CURRENT means matching intents reuse one PendingIntent and
      // only its extras are replaced.
      return PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
  }

  /**
   * The constant names are spelled exactly like the GCM error strings so that parseGcmError can
   * map them with valueOf.
   */
  private static enum GcmError {
    SERVICE_NOT_AVAILABLE, ACCOUNT_MISSING, AUTHENTICATION_FAILED, TOO_MANY_REGISTRATIONS, INVALID_SENDER, PHONE_REGISTRATION_ERROR,
  }
}

/*
 * Home-screen widget provider. On a system update it shows a placeholder text. Its two static
 * helpers, also used by SmsReceiver, build the tap intent and push a RemoteViews to every placed
 * instance of this widget.
 */
package com.renrono.sms.secure;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

/**
 * Home-screen widget: the unread count and time of the last message; a tap opens the app.
 */
public class WidgetProvid extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widgetdm);
		remoteViews.setOnClickPendingIntent(R.id.text_widget, buildButtonPendingIntent(context));
		remoteViews.setTextViewText(R.id.text_widget, "No Recent Messages");
		// The appWidgetIds passed in are not used; pushWidgetUpdate looks up all instances itself.
		pushWidgetUpdate(context, remoteViews);
	}

	public static PendingIntent buildButtonPendingIntent(Context context) {
		// Opens the launcher activity, so a tap goes through the passcode screen when that setting
		// is on.
		Intent intent = new Intent(context, ValidateUser.class);
		// Request code 0 with FLAG_UPDATE_CURRENT makes every call yield the same PendingIntent;
		// FLAG_IMMUTABLE keeps others from filling in the intent.
		return PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	public static void pushWidgetUpdate(Context context, RemoteViews remoteViews) {
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		manager.updateAppWidget(manager.getAppWidgetIds(new ComponentName(context, WidgetProvid.class)), remoteViews);
	}
}

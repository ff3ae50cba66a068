/*
 * Schedules daily alarms that start OfflineService, sends the service start, pause and stop
 * commands, and drives two notifications for the offline download. Each alarm is a PendingIntent
 * keyed by its request code, so setAlarm and cancleAlarm build the same intent for a code to find
 * it. showNotify creates the ongoing progress notification, which updateNotify edits in place and
 * cancelNotify clears. showOfflineFinishNotify posts a separate dismissable one under another id.
 */
package com.dormetro.reader.manager;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.libs.utils.LogUtil;
import com.dormetro.reader.R;
import com.dormetro.reader.bean.OfflineTime;
import com.dormetro.reader.bean.Tag;
import com.dormetro.reader.service.OfflineService;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class OfflineManager {
	private AlarmManager alarmManager;
	private static OfflineManager INSTANCE;
	private NotificationManager mNotiManager;
	private Context ctx;
	/**
	 * Separate ids let the progress and finish notifications coexist and be cancelled
	 * independently.
	 */
	private int notify_offline_start = 0x1;
	private int notify_offline_finish = 0x2;
	private Notification startmNoti;
	private Notification finishmNoti;
    NotificationCompat.Builder mBuilder;
    private final int PROGRESS_MAX = 100;

    private final long DAY = AlarmManager.INTERVAL_DAY;// 服务启动的频率一天

	private OfflineManager(Context context) {
		this.ctx = context;
		mNotiManager = (NotificationManager) ctx
				.getSystemService(Context.NOTIFICATION_SERVICE);
        alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
	}

	public static synchronized OfflineManager getInstance(Context ctx) {
		if (INSTANCE == null) {
			INSTANCE = new OfflineManager(ctx);
		}
		return INSTANCE;
	}

    /**
     * Fires OfflineService daily at hour:minute, read on a GMT+8 calendar; reusing a request code
     * replaces that code's earlier alarm, because the PendingIntent matches.
     */
    public void setAlarm(Context context, int hour,int minute,int requestCode) {
		long systemTime = System.currentTimeMillis();
		// The delay to the chosen time is added to this elapsed-realtime base, so the alarm counts
		// from uptime and later wall-clock changes do not move it.
		long firstTime = SystemClock.elapsedRealtime();
        Intent intent = new Intent(context, OfflineService.class);
        intent.setAction(OfflineService.ACTION_INTENT_OFFLINE_START);
        PendingIntent sender = PendingIntent.getService(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// 选择的定时时间
        Calendar setCal = Calendar.getInstance();
		// Seconds and milliseconds stay those of now, since only hour and minute are overwritten:
		// at 10:30:15 GMT+8 with 09:00 chosen, selectTime is 09:00:15 today, which is past, so it
		// moves to tomorrow and the delay is 22 h 30 min.
		setCal.setTimeInMillis(System.currentTimeMillis());
        setCal.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        setCal.set(Calendar.HOUR_OF_DAY, hour);
		setCal.set(Calendar.MINUTE, minute);
		long selectTime = setCal.getTimeInMillis();

		// 如果当前时间大于设置的时间，那么就从第二天的设定时间开始
		if (systemTime > selectTime) {
			Toast.makeText(context, "设置的时间小于当前时间", Toast.LENGTH_SHORT).show();
			setCal.add(Calendar.DAY_OF_MONTH, 1);
			selectTime = setCal.getTimeInMillis();
		}

		// 计算现在时间到设定时间的时间差
		long time = selectTime - systemTime;
        firstTime += time;
		// 进行闹铃注册
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				firstTime, DAY, sender);
        LogUtil.e("OfflineManager", "time ==== " + time
				+ ", selectTime ===== " + selectTime + ", systemTime ==== "
				+ systemTime + ", firstTime === " + firstTime);
	}

    public void setAllAlarms(Context context, List<OfflineTime> offlineList) {
        for (OfflineTime offline : offlineList) {
            if (offline.isOn()) {
                // The time must have a colon between two numbers; a missing colon or a non-numeric
                // part throws and stops registering the remaining entries.
                String[] split = offline.getTime().split(":");
                int hour = Integer.parseInt(split[0]);
                int minute = Integer.parseInt(split[1]);
                setAlarm(context, hour, minute, offline.getRequestCode());
            }
        }
    }

    public void cancleAllAlarms(Context context, List<OfflineTime> offlineList) {
        for (OfflineTime offline : offlineList) {
            // Only entries switched on are cancelled, matching the entries setAllAlarms registers.
            if (offline.isOn()) {
                cancleAlarm(context, offline.getRequestCode());
            }
        }
    }
    public void cancleAlarm(Context context,int requestCode) {
        // Same component, action and request code as setAlarm, so this PendingIntent matches the
        // registered one and cancel removes that alarm.
        Intent intent = new Intent(context, OfflineService.class);
        intent.setAction(OfflineService.ACTION_INTENT_OFFLINE_START);
        PendingIntent sender = PendingIntent.getService(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(sender);
	}

	public void startOfflineService(Context context) {
		Intent intent = new Intent();
		intent.setAction(OfflineService.ACTION_INTENT_OFFLINE_START);
		intent.setClass(context, OfflineService.class);
		context.startService(intent);
	}

	/**
	 * Sent through startService with the pause action, so the service receives it as a command in
	 * onStartCommand, starting it if needed.
	 */
	public void pauseOfflineService(Context context) {
		Intent intent = new Intent();
		intent.setAction(OfflineService.ACTION_INTENT_OFFLINE_PAUSE);
		intent.setClass(context, OfflineService.class);
		context.startService(intent);
	}

	public void stopOfflineService(Context context) {
		// 先发一个暂停任务的消息，再停止服务
		pauseOfflineService(context);
		Intent intent = new Intent();
		intent.setClass(context, OfflineService.class);
		context.stopService(intent);
	}

    /**
     * Must run before updateNotify, which edits startmNoti; any finish notification from an
     * earlier run is removed first so the two are not shown together.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void showNotify(Context ctx) {
		if (finishmNoti != null) {
			mNotiManager.cancel(notify_offline_finish);
			finishmNoti = null;
		}
        // 自定义通知栏
        RemoteViews contentView = new RemoteViews(ctx.getPackageName(),
                R.layout.notify_custom_layout);
        // The content intent is an empty broadcast with request code 1; setOngoing and
        // FLAG_ONGOING_EVENT keep the notification from being swiped away.
        mBuilder = new NotificationCompat.Builder(ctx);
        mBuilder.setContent(contentView)
                .setContentIntent(getDefalutIntent(ctx, 2))
                .setWhen(System.currentTimeMillis())
                .setTicker("开始离线")
                        // 通知首次出现在通知栏，带上升动画效果的
                .setPriority(Notification.PRIORITY_DEFAULT)
                        // 设置该通知优先级
                .setOngoing(true)
                        // 系统状态栏显示的小图标
                .setSmallIcon(R.drawable.ic_launcher);

        startmNoti = mBuilder.build();
        startmNoti.flags = Notification.FLAG_ONGOING_EVENT;
        // Set directly as well, because updateNotify edits startmNoti.contentView and reposts it
        // under the same id.
        startmNoti.contentView = contentView;
        startmNoti.contentView.setTextViewText(R.id.title, "开始下载离线数据");
		mNotiManager.notify(notify_offline_start, startmNoti);
	}

	/**
	 * Reposts the progress notification for one tag; type 0 means text and any other value means
	 * images. Needs a prior showNotify, since startmNoti is dereferenced before its contentView is
	 * checked.
	 */
	public void updateNotify(Context ctx, Tag tag, int feedlength, int feedindex, int type, boolean isFinish) {
		if (startmNoti.contentView != null) {
			StringBuilder titlemsg = new StringBuilder();
			titlemsg.append("正在下载(").append(tag.getName()).append(")");
			if (type == 0) {
				titlemsg.append("文本内容");
			} else {
				titlemsg.append("图片内容");
			}
			startmNoti.contentView.setTextViewText(R.id.title,
					titlemsg.toString());
			// Example: feedindex 3 of feedlength 12 gives 0.25 × 100 = 25 on the bar, and the
			// percent formatter yields a string such as "25%", shown bold.
			int progress = (int) (((float) feedindex / (float) feedlength) * PROGRESS_MAX);

			startmNoti.contentView.setProgressBar(R.id.progress, PROGRESS_MAX,
					progress, false);
			NumberFormat mProgressPercentFormat = NumberFormat
					.getPercentInstance();
			double percent = (double) feedindex / feedlength;
			String s = mProgressPercentFormat.format(percent);
			SpannableString tmp = new SpannableString(s);
			tmp.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0,
					tmp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			startmNoti.contentView.setTextViewText(R.id.percent, tmp);
			startmNoti.contentView.setImageViewResource(R.id.image,
					R.drawable.ic_launcher);
			// Finishing overrides the computed values with a full bar and "100%", whatever the
			// index was.
			if (isFinish) {
				startmNoti.contentView.setProgressBar(R.id.progress,
						PROGRESS_MAX, PROGRESS_MAX, false);
				startmNoti.contentView.setTextViewText(R.id.percent, "100%");
			}
			mNotiManager.notify(notify_offline_start, startmNoti);
		}
	}

	/**
	 * After this, updateNotify has no notification to edit until showNotify builds a new one.
	 */
	public void cancelNotify() {
		startmNoti = null;
		mNotiManager.cancel(notify_offline_start);
	}

	/**
	 * Errors while building or posting are caught and printed, so a failure only leaves the
	 * notification unshown.
	 */
	public void showOfflineFinishNotify(Context ctx) {
		try {
			if (finishmNoti == null) {
				finishmNoti = new Notification();
			}
			finishmNoti.icon = R.drawable.ic_launcher;// 通知栏图标
			finishmNoti.tickerText = "离线下载结束";// 通知栏标签
			finishmNoti.when = System.currentTimeMillis();
			Intent intent = new Intent();
			// Request code 1 with an empty intent matches the PendingIntent the progress
			// notification uses, and FLAG_CANCEL_CURRENT cancels that earlier one before creating
			// a new one.
			PendingIntent pIntent = PendingIntent.getBroadcast(ctx, 1, intent,
					PendingIntent.FLAG_CANCEL_CURRENT);
			finishmNoti.flags = Notification.FLAG_AUTO_CANCEL;
			finishmNoti.contentIntent = pIntent;
			// 自定制的通知
			RemoteViews contentView = new RemoteViews(ctx.getPackageName(),
					R.layout.notify_offline_finish);
			finishmNoti.contentView = contentView;

			finishmNoti.contentView.setImageViewResource(R.id.image,
					R.drawable.ic_launcher);
			finishmNoti.contentView.setTextViewText(R.id.content, "离线下载结束");

			mNotiManager.notify(notify_offline_finish, finishmNoti);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The flags argument is passed straight through as PendingIntent flags; showNotify passes 2.
	 */
	public PendingIntent getDefalutIntent(Context ctx, int flags) {
        return PendingIntent.getBroadcast(ctx,
                1, new Intent(), flags);
	}
}

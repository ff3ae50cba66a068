/*
 * Shows the saved daily offline times as a list and lets the user add and delete times and turn an
 * automatic offline switch on or off. initData builds the switch header and the add-time footer.
 * On the first run only, it copies any time list kept in preferences into the local database, then
 * loads the local rows. The adapter's list is the shared state: the switch sets or cancels alarms
 * for it, and deletions use it. onPause uploads it along with the switch state. Every change to
 * the list ends with initAutoSwitch, so the switch follows whether any time exists.
 */
package com.dormetro.reader.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TimePicker;

import com.google.gson.Gson;
import com.libs.utils.LogUtil;
import com.dormetro.reader.R;
import com.dormetro.reader.activity.adapter.OfflineTimeAdapter;
import com.dormetro.reader.activity.helper.ThemeSettingHelper;
import com.dormetro.reader.app.ReaderTimePickerDialog;
import com.dormetro.reader.base.BaseListActivity;
import com.dormetro.reader.bean.OfflineTime;
import com.dormetro.reader.bean.OfflineTimeResult;
import com.dormetro.reader.manager.LocalDataManager;
import com.dormetro.reader.manager.OfflineManager;
import com.dormetro.reader.manager.SettingManager;
import com.dormetro.reader.utils.TimeUtils;
import com.dormetro.reader.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.List;

public class OfflineTimeActivity extends BaseListActivity {
	/**
	 * Used only as the log tag.
	 */
	private String TAG = "OfflineTimeActivity";
	private Button footerView;
	private View headerView;
	private OfflineTimeAdapter adapter;

	@Override
	public void initData() {
		setTitle(R.string.offline_time_title);
		setLeftDrawable(R.drawable.btn_left_back_icon_selector);
		applyTheme();

		adapter = new OfflineTimeAdapter(this);
		initFooter();
		initHeader();
		getListView().setLongClickable(true);
		registerForContextMenu(getListView());
		getListView().setPullLoadEnable(false);
		getListView().setPullRefreshEnable(false);
		// Header and footer are added before setAdapter, which older ListView versions require.
		getListView().addFooterView(footerView);
		getListView().addHeaderView(headerView);
		getListView().setAdapter(adapter);

		// 如果是初次初始化数据 则需要检查是否有用户离线时间url的数据
		if (!getSetting().SETTING_OFFLINE_TIME_IS_INIT.getValue()) {
			if (!TextUtils.isEmpty(getSetting().SETTING_OFFLINE_TIME.getValue())) {
				initUserOfflineTime();
			}
			getSetting().SETTING_OFFLINE_TIME_IS_INIT.setValue(true);
		}
		loadLocalData();
	}

	/**
	 * 检查偏好设置中是否有离线时间数据。有则遍历其数据设置为离线时间列表
	 */
	private void initUserOfflineTime() {
		String offlineTime = getSetting().SETTING_OFFLINE_TIME.getValue();
		// Wraps the stored list under the key offlinetime so Gson can map it onto
		// OfflineTimeResult. For example, a stored "[...]" becomes "{offlinetime:[...]}". Gson's
		// default lenient parsing accepts the unquoted key.
		offlineTime = "{offlinetime:" + offlineTime + "}";
		LogUtil.e(TAG, "init user offlinetime:"+offlineTime);
		Gson gson = new Gson();
		OfflineTimeResult fromJson = gson.fromJson(offlineTime, OfflineTimeResult.class);
		List<OfflineTime> offlinetimeList = fromJson.getOfflinetime();
		if (offlinetimeList != null && offlinetimeList.size() > 0) {
			for (int i = 0; i < offlinetimeList.size(); i++) {
				OfflineTime insertOfflineTime = offlinetimeList.get(i);
				// The request code comes from the time string's hash, so equal strings such as
				// "08:30" always get the same code.
				insertOfflineTime.setRequestCode(insertOfflineTime.getTime().hashCode());
				getLocalDataManager().insertOrUpdateOfflineTime(insertOfflineTime);
			}
		}
	}

	private void initFooter() {
		footerView = new Button(this);
		footerView.setBackgroundResource(R.drawable.select_single_box);
		footerView.setText("添加离线时间");
		footerView.setTextColor(Color.BLACK);
		// onClick recognises the footer by this tag, not by a view id.
		footerView.setTag("footer");
		footerView.setOnClickListener(this);
	}

	private void initHeader() {
		headerView = getLayoutInflater().inflate(R.layout.offlinetime_header_layout, null);
		CheckBox cb = (CheckBox) headerView.findViewById(R.id.setting_auto_offline_switch);
		cb.setChecked(SettingManager.getInstance(this).isAutoOffLineSwitchOn());
		// Checking the switch sets an alarm for each listed time, and unchecking cancels them. The
		// choice is then saved, and the rows are redrawn so they can show the new state.
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					OfflineManager.getInstance(OfflineTimeActivity.this).setAllAlarms(OfflineTimeActivity.this, adapter.getList());
				} else {
					OfflineManager.getInstance(OfflineTimeActivity.this).cancleAllAlarms(OfflineTimeActivity.this, adapter.getList());
				}
				SettingManager.getInstance(OfflineTimeActivity.this).setAutoOFFLineSWITCH(isChecked);

				adapter.notifyDataSetChanged();
			}
		});

		// A tap on the header only shows a hint, and only when no time exists yet.
		headerView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (adapter.getList().size() == 0) {
					ToastUtils.show(OfflineTimeActivity.this, "亲，还没有添加离线时间~");
				}
			}
		});
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public void applyTheme() {
		super.applyTheme();
		ThemeSettingHelper.setViewBackgroudColor(this, findViewById(R.id.new_main_layout),R.color.profile_content_bg);
	}

	/**
	 * Runs after every change to the list. With no times, the switch is unchecked, which fires its
	 * listener if it was on, and it stops taking clicks.
	 */
	private void initAutoSwitch() {
		CheckBox cb = (CheckBox) headerView.findViewById(R.id.setting_auto_offline_switch);
		if (adapter.getList().size() > 0) {
			cb.setEnabled(true);
			cb.setClickable(true);
		} else {
			cb.setChecked(false);
			cb.setClickable(false);
		}
	}

	// 设置默认状态下的显示
	@Override
	public void onThemeDefault() {
		setLeftDrawable(R.drawable.btn_left_back_icon_selector);
	}

	// 设置夜晚模式下的显示
	@Override
	public void onThemeNight() {
		setLeftDrawable(R.drawable.btn_left_back_icon_selector_night);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		// Still calls super.onClick first, so the base class's own click handling is kept.
		if (v.getTag() != null && v.getTag().toString().equals("footer")) {
			showTimePickerDialog();
		}
	}

	/** 显示时间选择器对话窗 */
	private void showTimePickerDialog() {
		// Today's date is joined with the picked hour and minute only to format the toast. The
		// stored value is just the "HH:mm" string.
		final Calendar c = Calendar.getInstance();
		final int mYear = c.get(Calendar.YEAR);
		final int mMonth = c.get(Calendar.MONTH);
		final int mDay = c.get(Calendar.DAY_OF_MONTH);

		ReaderTimePickerDialog dialog = new ReaderTimePickerDialog(this, new ReaderTimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				c.set(mYear, mMonth, mDay, hourOfDay, minute);
				LogUtil.i(TAG, "hour:" + hourOfDay + "  minute:" + minute);
				ToastUtils.show(OfflineTimeActivity.this, "设置时间为：" + TimeUtils.getTime(c.getTimeInMillis()));
				updateDate(pad(hourOfDay) + ":" + pad(minute));
			}
		}, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);

		dialog.show();
	}

	/**
	 * Pads to two digits: 7 gives "07" and 12 stays "12".
	 */
	private String pad(int c) {
		return c >= 10 ? String.valueOf(c) : "0" + String.valueOf(c);
	}

	private void updateDate(String time) {
		OfflineTime ot = new OfflineTime(false, time);
		LogUtil.i(TAG, "updateDate: " + ot.getTime());
		long result = LocalDataManager.getInstance(this).insertOrUpdateOfflineTime(ot);
		// A result of -1 counts as a failed insert, so the row is appended only when the database
		// accepted it.
		if (result != -1) {
			LogUtil.i(TAG, "updateDate: " + result);
			adapter.appendData(ot);
		}
		initAutoSwitch();
	}

	@Override
	public void OnGetDataSuccess(Object object) {
		if (object != null) {
			// Rows are appended to whatever the adapter already holds, not swapped in.
			List<OfflineTime> list = (List<OfflineTime>) object;
			adapter.appendData(list);
			initAutoSwitch();
		}
	}

	@Override
	public Object onGetLocalData() {
		return LocalDataManager.getInstance(this).queryOfflineTime();
	}

	@Override
	protected void onLeftCLick() {
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("离线时间界面"); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("离线时间界面");
		MobclickAgent.onPause(this);
		
		//post离线时间url
		SettingManager.getInstance(this).postUserSetting("offlinetime", adapter.getList());
		//post自动离线开关状态url
		SettingManager.getInstance(this).postUserSetting("offlineautoswitch", SettingManager.getInstance(this).isAutoOffLineSwitchOn()?"1":"0");
	}

	private static final int ITEM_DELETE = 1;
	private static final int ITEM_CANCEL = 2;

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		// Only a time row has a menu; the header (the switch) and the add-time footer have none.
		int index = ((AdapterView.AdapterContextMenuInfo) menuInfo).position - getListView().getHeaderViewsCount();
		// Menu positions count the header rows. With one header, the first time row is position 1,
		// giving index 0. The footer, at position size + 1, gives index == size and is rejected.
		if (index < 0 || index >= adapter.getList().size()) {
			return;
		}
		menu.setHeaderTitle("菜单");
		menu.add(0, ITEM_DELETE, 0, "删除");
		menu.add(0, ITEM_CANCEL, 0, "取消");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		switch (item.getItemId()) {
		// Only delete does anything. Cancel falls through to default, and returning true marks the
		// selection handled.
		case ITEM_DELETE:
			doDeleteOfflineTime(info.position - getListView().getHeaderViewsCount());
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Deletes the database row first, cancels the alarm by its request code only if the time is
	 * on, then removes the row and refreshes the switch.
	 */
	private void doDeleteOfflineTime(int position) {
		OfflineTime offline = adapter.getList().get(position);
		LocalDataManager.getInstance(this).deleteOfflineTime(offline);
		if (offline.isOn()) {
			OfflineManager.getInstance(this).cancleAlarm(this, offline.getRequestCode());
		}
		adapter.remove(offline);
		initAutoSwitch();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registerForContextMenu call in initData.
		unregisterForContextMenu(getListView());
		super.onDestroy();
	}
}

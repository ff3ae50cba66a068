/*
 * Runs an Android background service that downloads feeds for each locally stored user tag and
 * then caches every image those feeds reference. onStartCommand either starts or pauses the work.
 * A pooled worker thread pages through the OFFLINE endpoint per tag, collects the feeds in
 * feedMap, and then fetches each feed's images into the image cache directory. The worker reports
 * progress as Messages to a Handler on the main thread, which saves feeds to the local database
 * and updates the progress notification. The static current_state is shared: the main thread sets
 * it, and the worker polls it before each step and stops by throwing PauseException.
 */
package com.dormetro.reader.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.androidex.util.CacheManager;
import com.libs.utils.AndroidUtils;
import com.libs.utils.LogUtil;
import com.dormetro.reader.app.Constants;
import com.dormetro.reader.app.PauseException;
import com.dormetro.reader.bean.Feed;
import com.dormetro.reader.bean.FeedListResult;
import com.dormetro.reader.bean.Tag;
import com.dormetro.reader.manager.HttpManager;
import com.dormetro.reader.manager.LocalDataManager;
import com.dormetro.reader.manager.OfflineManager;
import com.dormetro.reader.manager.SettingManager;
import com.dormetro.reader.utils.FileUtils;
import com.dormetro.reader.utils.ImageUtils;
import com.dormetro.reader.utils.StringUtils;
import com.dormetro.reader.utils.SystemUtils;
import com.dormetro.reader.network.Url;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.tsz.afinal.http.AjaxParams;

/**
 * 离线服务
 */
public class OfflineService extends Service implements Handler.Callback {

	/**
	 * Type codes passed to OfflineManager.updateNotify; TYPE_FEED also makes updataData store the
	 * list.
	 */
	public static final int TYPE_FEED = 0x00;
	public static final int TYPE_IMAGE = 0x01;

	/**
	 * Message codes posted from the worker to handleMessage; the offline-finish code carries the
	 * worker's task number in arg1.
	 */
	private static final int WHAT_GETFEED_SUCCESS = 0x01;
	private static final int WHAT_GETFEED_FINISH = 0x02;
	private static final int WHAT_GETIMAGE_SUCCESS = 0x03;
	private static final int WHAT_GETIMAGE_FINISH = 0x04;
	private static final int WHAT_OFFLINE_FINISH = 0x05;

	public static String ACTION_INTENT_OFFLINE_START = "action_intent_offline_start";
	public static String ACTION_INTENT_OFFLINE_PAUSE = "action_intent_offline_pause";

	private String TAG = OfflineService.class.getSimpleName();
	/**
	 * The pool is fixed, but startTask only submits while not running, and both fetch phases hold
	 * lock, so workers run their phases one at a time.
	 */
	private transient ExecutorService threadPool = Executors.newFixedThreadPool(SystemUtils.DEFAULT_THREAD_POOL_SIZE);
	/**
	 * Filled by startGetFeeds and read by startGetAllImages on the worker thread; emptied by the
	 * finish case of handleMessage on the main thread.
	 */
	private transient Map<Tag, List<Feed>> feedMap = new HashMap<Tag, List<Feed>>();
	/**
	 * Static, so isOfflineRunning can be read without a service instance; it stays STATE_NORMAL
	 * until the first start or stop.
	 */
	private static State current_state = State.STATE_NORMAL;

	/**
	 * Created while the service is constructed on the main thread, so handleMessage runs there
	 * rather than on the worker.
	 */
	private Handler handler = new Handler(this);

	/**
	 * Extra headers for image requests; getImagesByPerFeed overwrites Referer before each feed's
	 * images are fetched.
	 */
	private HashMap<String, String> requestProperties;

	private CountDownLatch finishGetDataLock = null;

	/**
	 * Cleared by stopTask when a running task is paused, and set again when the worker exits.
	 */
	private boolean pauseFinish = true;
	/** Counts the workers started; a finish message counts only from the latest one. */
	private int taskCount = 0;
	/**
	 * Serialises the two fetch phases between workers and guards file renames; Java monitors are
	 * reentrant, so the worker can rename while already holding it.
	 */
	private Object lock = new Object();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		LogUtil.e(TAG, "onCreate()");
		super.onCreate();
	}

	/**
	 * 判断缓存是否在运行中
	 */
	public static boolean isOfflineRunning() {
		return current_state == State.STATE_RUNNING;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtil.e(TAG, "onStartCommand");
		// A null intent, a missing action or any action other than start pauses the work instead
		// of starting it.
		if (intent == null || intent.getAction() == null || !intent.getAction().equals(ACTION_INTENT_OFFLINE_START)) {
			stopTask();
		} else {
			startTask();
		}

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.e(TAG, "onDestroy()");
		shutdown();
	}

	/**
	 * Lets a running worker finish its current step, whereas shutdownNow interrupts it.
	 */
	protected void shutdown() {
		threadPool.shutdown();
	}

	public void shutdownNow() {
		if (threadPool != null) {
			threadPool.shutdownNow();
		}
	}

	/**
	 * 停止离线缓存任务
	 */
	public void stopTask() {
		// Only RUNNING or FINISH become PAUSE; NORMAL and PAUSE are left as they are. The worker
		// notices the change at its next checkPausedOrCanceled.
		if (current_state != State.STATE_NORMAL && current_state != State.STATE_PAUSE) {
			if (current_state == State.STATE_RUNNING) {
				pauseFinish = false;
			} else {
				pauseFinish = true;
			}
			current_state = State.STATE_PAUSE;
		}
	}

	/**
	 * 开始离线缓存任务
	 */
	public void startTask() {
		// 如果未开启wifi离线开关，不缓存
		if (!SettingManager.getInstance(this).isWifiOffLineSwitchOn()) {
			// With the switch off, the state becomes PAUSE and no worker is submitted.
			current_state = State.STATE_PAUSE;
		} else if (current_state != State.STATE_RUNNING) {
			OfflineManager.getInstance(this).showNotify(this);
			current_state = State.STATE_RUNNING;
			// Example: the first start gives task 1. A stop and restart before it ends gives task
			// 2, so task 1's finish message is ignored in handleMessage.
			final int task = ++taskCount;
			threadPool.execute(new Runnable() {
				@Override
				public void run() {
					try {
						// Feeds must be fetched first, because the image phase walks feedMap and
						// only the feed phase fills it.
						startGetAllFeeds();
						startGetAllImages();
					} catch (PauseException e) {
						LogUtil.e(TAG, "PauseException");
					} catch (InterruptedException e) {
						e.printStackTrace();
						LogUtil.e(TAG, "InterruptedException");
					} finally {
						pauseFinish = true;
						LogUtil.e(TAG, "startTask finish");
						// The finish message is posted even after a pause or interrupt, so the
						// handler clears feedMap and sets FINISH unless a newer worker has started.
						handler.sendMessage(handler.obtainMessage(WHAT_OFFLINE_FINISH, task, 0));
					}
				}
			});
		}
	}

	/**
	 * 获取所有列表
	 * 
	 * @throws PauseException
	 */
	private void startGetAllFeeds() throws PauseException {
		synchronized (lock) {
			List<Tag> tags = getTags();
			// Posts the first tag with a null list and index 0 so the notification shows progress
			// before any request; handleMessage sees 0 equal to the empty size and flags it
			// finished.
			if (tags.size() > 0) {
				Tag t = tags.get(0);
				if (tags.get(0) != null) {
					handler.sendMessage(handler.obtainMessage(WHAT_GETFEED_SUCCESS, new MessageObject(t, null, 0)));
				}
			}

			for (Tag tag : tags) {
				// 判断是否暂停
				checkPausedOrCanceled(current_state);
				startGetFeeds(tag);
			}
			// Posted after every tag is done, and only when no pause was thrown.
			handler.sendEmptyMessage(WHAT_GETFEED_FINISH);
		}
	}

	/**
	 * 获取所有图片
	 * 
	 * @throws InterruptedException
	 * @throws PauseException
	 */
	private void startGetAllImages() throws PauseException, InterruptedException {
		synchronized (lock) {
			// Iterates in HashMap order, so tags are not handled in the order getTags returned
			// them.
			Iterator<Map.Entry<Tag, List<Feed>>> iter = feedMap.entrySet().iterator();
			while (iter.hasNext()) {
				checkPausedOrCanceled(current_state);
				Map.Entry<Tag, List<Feed>> entry = iter.next();
				Tag key = entry.getKey();
				List<Feed> val = entry.getValue();
				getFeedsImagePerTag(key, val);
			}
			handler.sendEmptyMessage(WHAT_GETIMAGE_FINISH);
		}
	}

	/**
	 * 获取每个Item下的所有图片
	 * 
	 * @param tag
	 * @param list
	 * @throws PauseException
	 * @throws InterruptedException
	 */
	private void getFeedsImagePerTag(Tag tag, List<Feed> list) throws PauseException, InterruptedException {
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				// 判断是否暂停
				checkPausedOrCanceled(current_state);
				Feed feed = list.get(i);
				getImagesByPerFeed(feed);
				// The index is the 1-based count of feeds done, so the last feed of a list of 5
				// posts 5 and is marked finished.
				handler.sendMessage(handler.obtainMessage(WHAT_GETIMAGE_SUCCESS, new MessageObject(tag, list, i + 1)));
			}
		}
	}

	/**
	 * 获取每条Feed下的所有图片
	 * 
	 * @param feed
	 * @throws PauseException
	 * @throws InterruptedException
	 */
	private void getImagesByPerFeed(Feed feed) throws PauseException, InterruptedException {
		// The Referer is the feed's link, and it stays in requestProperties for every image
		// request until the next feed replaces it.
		setRequestProperty("Referer", feed.getLink());
		String[] img = feed.getImg();
		if (img != null && img.length != 0) {
			for (String url : img) {
				checkPausedOrCanceled(current_state);
				getDefaultOnGetImageListener().onGetImage(url);
			}
		}
	}

	/**
	 * Reads the shared current_state at call time, so a stop from the main thread takes effect
	 * here. Losing the network also sets PAUSE, so a later startTask can run again.
	 */
	private void checkPausedOrCanceled(State state) throws PauseException {
		synchronized (this) {
			if (current_state == State.STATE_PAUSE) {
				throw new PauseException();
			}
		}
		checkNetConnectivity();
	}

	private void checkNetConnectivity() throws PauseException {
		if (!AndroidUtils.isNetworkAvailable(this)) {
			current_state = State.STATE_PAUSE;
			throw new PauseException();
		}
	}

	private List<Tag> getTags() {
		return LocalDataManager.getInstance(this).queryUserTags("tag", 1);
	}

	/**
	 * 通过TagId，开始获取对应列表
	 * 
	 * @param tag
	 * @throws PauseException
	 */
	private void startGetFeeds(Tag tag) throws PauseException {
		LogUtil.e(TAG, "tag.getName() " + tag.getName());
		LogUtil.e(TAG, "tag.getTagid() " + tag.getTagid());
		AjaxParams params = new AjaxParams();
		params.put("tagid", String.valueOf(tag.getTagid()));
		// lastid resumes from the tag's last fetched feed, which is advanced after each successful
		// page.
		params.put("lastid", tag.getLastfid());
		FeedListResult result = (FeedListResult) HttpManager.getInstance(this).syncGet(this,
				Url.OFFLINE, params, FeedListResult.class);
		// A null result or any other result code ends this tag without touching lastfid or
		// feedMap.
		if (result != null && result.getC() == 0) {
			List<Feed> feedlist = result.getFeedList();
			LogUtil.e(TAG, "feedlist " + (feedlist == null ? 0 : feedlist.size()));
			handler.sendMessage(handler.obtainMessage(WHAT_GETFEED_SUCCESS, new MessageObject(tag, feedlist,
					feedlist == null ? 0 : result.getFeedList().size())));
			tag.setLastfid(result.getLastid());
			LogUtil.e(TAG, "result.getLastid() " + result.getLastid());

			if (feedlist != null) {
				if (feedMap.containsKey(tag)) {
					feedMap.get(tag).addAll(feedlist);
				} else {
					// Copies the list so that later pages can be appended to it.
					feedMap.put(tag, new ArrayList<Feed>(feedlist));
				}

				// A page of 100 or more feeds is treated as full, and the next page is requested
				// by recursion. For example, pages of 100, 100 and 37 make three calls.
				if (feedlist.size() < 100) {
					return;
				}
				startGetFeeds(tag);
			}
		}
	}

	public OnGetImageListener getDefaultOnGetImageListener() {
		return new OnGetImageListener() {
			private static final long serialVersionUID = 1L;

			@Override
			public boolean onGetImage(final String key) {
				boolean ret;
				// Returns true only when the image already was, or now has been, saved under the
				// cache directory.
				if (TextUtils.isEmpty(key)) {
					ret = false;
				} else if (Constants.IMAGE_CACHE_DIR == null) {
					ret = false;
				} else {
					// Prunes the cache directory through CacheManager before any new file is
					// added.
					CacheManager.pruneIfNeeded(Constants.IMAGE_CACHE_DIR, 104857600L);
					// Files are named from key.hashCode(): for a hash of 42, the partial download
					// is 42ing and the finished image is 42 or 42gif.
					final File loadingImageFile = new File(Constants.IMAGE_CACHE_DIR, key.hashCode() + "ing");
					File loadedImageFile = new File(Constants.IMAGE_CACHE_DIR, String.valueOf(key.hashCode()));
					File loadedGifImageFile = new File(Constants.IMAGE_CACHE_DIR, String.valueOf(key.hashCode())
							+ "gif");
					// Either finished name means the image is already cached, and nothing is
					// fetched.
					if (loadedImageFile != null && loadedImageFile.exists() || loadedGifImageFile != null
							&& loadedGifImageFile.exists()) {
						ret = true;
					} else {
						InputStream stream = null;

						try {
							// Fetch failures are logged and leave stream null, which makes the
							// method return false.
							stream = ImageUtils.getInputStreamFromUrl(key, 30000, requestProperties);
						} catch (Exception e) {
							Log.e(TAG, "get image exception, imageUrl is:" + key, e);
						}

						if (stream != null) {
							LogUtil.e(TAG, loadingImageFile.getAbsolutePath());
							if (stream instanceof ImageUtils.RemoteInputStream) {
								HttpURLConnection con = ((ImageUtils.RemoteInputStream) stream).getConnection();
								// A content type ending in gif switches the target to the gif
								// name; the partial file name stays the same.
								if (con.getContentType() != null && con.getContentType().endsWith("gif")) {
									loadedImageFile = new File(Constants.IMAGE_CACHE_DIR, String.valueOf(key.hashCode())
											+ "gif");
								}
							}

							try {
								// Writing to the ing file and renaming it afterwards means a
								// finished name appears only for a fully written file; a failed
								// rename removes the partial file.
								FileUtils.writeFile(loadingImageFile.getAbsolutePath(), stream);
								if (renameImageFile(loadingImageFile, loadedImageFile)) {
									ret = true;
								} else {
									ret = false;
									loadingImageFile.delete();
								}
							} catch (Exception e) {
								try {
									// When the cause is a missing file, the folders are created
									// and the write is retried from the same stream; any other
									// failure deletes the partial file.
									if (e.getCause() instanceof FileNotFoundException) {
										FileUtils.makeFolders(loadingImageFile.getAbsolutePath());
										FileUtils.writeFile(loadingImageFile.getAbsolutePath(), stream);
										if (renameImageFile(loadingImageFile, loadedImageFile)) {
											ret = true;
										} else {
											ret = false;
											loadingImageFile.delete();
										}
									} else {
										ret = false;
										loadingImageFile.delete();
										Log.e(TAG, "get image exception while write to file, imageUrl is: " + key
												+ ", savePath is " + loadingImageFile.getAbsolutePath(), e);
									}
								} catch (Exception e1) {
									loadingImageFile.delete();
									Log.e(TAG, "get image exception while write to file, imageUrl is: " + key
											+ ", savePath is " + loadingImageFile.getAbsolutePath(), e1);
									ret = false;
								}
							}
						} else {
							ret = false;
						}
					}
				}

				return ret;
			}
		};
	}

	public void setRequestProperty(String field, String newValue) {
		if (!StringUtils.isEmpty(field)) {
			if (requestProperties == null) {
				requestProperties = new HashMap<String, String>();
			}
			requestProperties.put(field, newValue);
		}
	}

	/**
	 * Returns false for null files; otherwise returns the result of File.renameTo, done while
	 * holding lock.
	 */
	public boolean renameImageFile(File src, File dest) {
		boolean renameTo;
		if (src == null || dest == null) {
			renameTo = false;
		} else {
			synchronized (lock) {
				renameTo = src.renameTo(dest.getAbsoluteFile());
			}
		}
		return renameTo;
	}

	/**
	 * Serializable callback that fetches one image URL and reports whether it ends up cached.
	 */
	public static interface OnGetImageListener extends Serializable {
		public boolean onGetImage(String imageUrl);
	}

	/**
	 * Runnable that fetches one image and then counts the latch down, letting a caller wait for a
	 * batch; countDown runs only if onGetImage returns normally.
	 */
	private class GetImageThread implements Runnable {
		private String url;
		private OnGetImageListener onGetDataListener;
		public CountDownLatch finishGetDataLock;

		public GetImageThread(String url, OnGetImageListener onGetDataListener, CountDownLatch finishGetDataLock) {
			this.url = url;
			this.onGetDataListener = onGetDataListener;
			this.finishGetDataLock = finishGetDataLock;
		}

		public void run() {
			onGetDataListener.onGetImage(url);
			finishGetDataLock.countDown();
			LogUtil.e(TAG, "GetImageThread ");
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case WHAT_GETFEED_SUCCESS:
			MessageObject object = (MessageObject) msg.obj;
			List<Feed> list = object.list;
			int index = object.index;
			Tag tag = object.tag;
			// For feed messages, index holds the page size, so a real page always counts as
			// finished.
			this.updataData(tag, list, TYPE_FEED, index, index == (list == null ? 0 : list.size()));

			break;
		case WHAT_GETIMAGE_SUCCESS:
			MessageObject mo = (MessageObject) msg.obj;
			List<Feed> feedlist = mo.list;
			Tag t = mo.tag;
			int feedindex = mo.index;
			this.updataData(t, feedlist, TYPE_IMAGE, feedindex, feedindex == feedlist.size());
			break;
		case WHAT_OFFLINE_FINISH:
			// A finish from any worker but the latest is dropped, leaving state and feedMap to the
			// running one.
			if (msg.arg1 != taskCount) {
				break;
			}
			current_state = State.STATE_FINISH;
			// Clearing here, after a worker's phases end, keeps the next run from fetching images
			// for feeds it did not download.
			feedMap.clear();
			OfflineManager.getInstance(this).showOfflineFinishNotify(this);
			// 清除消息通知
			OfflineManager.getInstance(this).cancelNotify();
			break;
		}
		// Returning false lets the Handler also run its own handleMessage, which does nothing by
		// default.
		return false;
	}

	/**
	 * Saves only feed lists to the local database, then updates the notification for both types;
	 * it runs on the main thread.
	 */
	private void updataData(Tag tag, List<Feed> list, int type, int index, boolean isFinish) {
		if (type == TYPE_FEED && list != null) {
			LocalDataManager.getInstance(this).insertOrUpdateFeeds(list);
		}
		updateNotify(tag, list, type, index, isFinish);
	}

	private void updateNotify(Tag tag, List<Feed> list, int type, int index, boolean isFinish) {
		OfflineManager.getInstance(this).updateNotify(this, tag, list == null ? 0 : list.size(), index, type, isFinish);
	}

	/**
	 * Payload for progress messages: the tag, its feed list, and an index whose meaning depends on
	 * the message type.
	 */
	class MessageObject {

		Tag tag;
		List<Feed> list;
		int index;

		MessageObject(Tag tag, List<Feed> list, int index) {
			this.tag = tag;
			this.list = list;
			this.index = index;
		}
	}

	/**
	 * NORMAL before any command, RUNNING while a worker fetches, PAUSE after a stop, a disabled
	 * switch or a lost network, and FINISH after the latest worker reports.
	 */
	enum State {
		STATE_PAUSE,
		STATE_RUNNING,
		STATE_FINISH,
		STATE_NORMAL
	}

}

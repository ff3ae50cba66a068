/*
 * Shows a feed's images in a swipeable full-screen pager and saves the current one to the gallery
 * when the download button is tapped. The intent supplies the feed and the starting index, and the
 * download button's tag holds the URL of the page on screen, updated on each page change. A tap
 * starts LoadImageTasker, which reuses a cached file named from the URL's hash or downloads the
 * image into the cache. The task then hands the path to the gallery save and shows a toast.
 * Tapping an image closes the activity.
 */
package com.dormetro.reader.activity.read;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.androidex.widget.scaleimageview.PhotoView;
import com.androidex.widget.scaleimageview.PhotoViewAttacher;
import com.dormetro.reader.R;
import com.dormetro.reader.app.Constants;
import com.dormetro.reader.base.BaseLoadingActivity;
import com.dormetro.reader.bean.Feed;
import com.dormetro.reader.utils.FileUtils;
import com.dormetro.reader.utils.ImageUtils;
import com.dormetro.reader.utils.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;

public class ShowBigImgActivity extends BaseLoadingActivity implements
		View.OnClickListener {
	private static final String ISLOCKED_ARG = "isLocked";
	private ViewPager mViewPager;
	private ImageView mImageView;
	private int position;
	private Feed feed;
	/**
	 * Extra download headers, created lazily by setRequestProperty; the field stays null when no
	 * header is set.
	 */
	HashMap<String, String> requestProperties = null;

	@Override
	protected View onCreateView(Bundle savedInstanceState) {
		return View.inflate(this, R.layout.activity_view_pager, null);
	}

	@Override
	public void initView() {
		this.setOnTouchDirectionListener(null);
		getNavigationBar().setVisibility(View.GONE);
		mViewPager = (ViewPager) findViewById(R.id.view_pager);
		mImageView = (ImageView) findViewById(R.id.download);
		mImageView.setOnClickListener(this);
		if (getIntent() != null) {
			// The feed extra must be present and position must index into its image array, because
			// both are dereferenced below without checks.
			position = getIntent().getIntExtra("position", 0);
			feed = (Feed) getIntent().getSerializableExtra("feed");
		}
		// The adapter is set before setCurrentItem so the pager has pages to move to. The change
		// listener is added afterwards, so the first page's URL is tagged by hand.
		mViewPager.setAdapter(new ImagePagerAdapter());
		mViewPager.setCurrentItem(position);
		mImageView.setTag(feed.getImg()[position]);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int i) {
				position = i;
				mImageView.setTag(feed.getImg()[position]);

			}

			@Override
			public void onPageScrolled(int i, float v, int i1) {

			}

			@Override
			public void onPageScrollStateChanged(int i) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v == mImageView) {
			String imgurl = (String) v.getTag();
			new LoadImageTasker().execute(imgurl);
		}
	}

	class LoadImageTasker extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			ShowBigImgActivity.this.setLoadingView();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String imgUrl = params[0];
			String localPath = null;
			InputStream stream = null;

			// Cache names are the URL's hashCode, with a "gif" suffix for GIFs, and the gif name
			// is checked first. Example: a hash of 12345 looks for 12345gif, then 12345.
			File loadedgifImageFile = new File(Constants.IMAGE_CACHE_DIR,
					String.valueOf(imgUrl.hashCode()) + "gif");
			File loadedImageFile = new File(Constants.IMAGE_CACHE_DIR,
					String.valueOf(imgUrl.hashCode()));

			if (loadedgifImageFile.exists()) {
				localPath = loadedgifImageFile.getAbsolutePath();
			} else if (loadedImageFile.exists()) {

				localPath = loadedImageFile.getAbsolutePath();

			} else {
				// Any download exception is swallowed, which leaves stream null, so the task
				// returns null and the failure toast is shown.
				try {
					stream = ImageUtils.getInputStreamFromUrl(imgUrl, 30000,
							requestProperties);// 建立连接
				} catch (Exception e) {
				}
				if (stream != null) {
					// Only remote streams expose their connection. A gif content type appends
					// "gif" to the target name, as the other cache writers do.
					if (stream instanceof ImageUtils.RemoteInputStream) {
						HttpURLConnection con = ((ImageUtils.RemoteInputStream) stream)
								.getConnection();
						if (con != null) {
							String type = con.getContentType();
							// The content type is matched case-insensitively on its ending. The
							// new name equals the gif cache name checked above.
							if (type != null && type.toLowerCase().endsWith("gif")) {
								loadedImageFile = new File(
										Constants.IMAGE_CACHE_DIR,
										String.valueOf(imgUrl.hashCode()
												+ "gif"));
							}

						}
					}
					// localPath is set only when this first write succeeds, and each catch path
					// leaves it null. A failure whose cause is not FileNotFoundException deletes
					// the partial file.
					try {
						FileUtils.writeFile(loadedImageFile, stream);
						localPath = loadedImageFile.getAbsolutePath();
					} catch (Exception e) {
						try {
							if (e.getCause() instanceof FileNotFoundException) {
								FileUtils.writeFile(loadedImageFile, stream);
							} else {
								loadedImageFile.delete();
							}
						} catch (Exception e2) {
							loadedImageFile.delete();
						}
					}

				}
			}
			return localPath;

		}

		@Override
		protected void onPostExecute(String result) {
			hideLoadingView();
			// A non-null result is the cached file's absolute path.
			if (result != null) {
				ImageUtils.saveToDCIM(ShowBigImgActivity.this, result, "", "");
				Toast.makeText(ShowBigImgActivity.this, "已经保存到相册", Toast.LENGTH_LONG)
						.show();
			} else {
				Toast.makeText(ShowBigImgActivity.this, "保存失败！请尝试重新保存！",
						Toast.LENGTH_LONG).show();
			}
			super.onPostExecute(result);
		}
	}

	// 添加Request的网络属性
	public void setRequestProperty(String field, String newValue) {
		// Empty field names are ignored, and a repeated field replaces its earlier value.
		if (!StringUtils.isEmpty(field)) {
			if (requestProperties == null) {
				requestProperties = new HashMap<String, String>();
			}
			requestProperties.put(field, newValue);
		}
	}

	class ImagePagerAdapter extends PagerAdapter {

		/**
		 * The URL array is read when the adapter is built, so feed must already be set.
		 */
		private String[] imageUrls = feed.getImg();

		@Override
		public int getCount() {
			return imageUrls.length;
		}

		@Override
		public View instantiateItem(ViewGroup view, int position) {
			View view_page = LayoutInflater.from(ShowBigImgActivity.this)
					.inflate(R.layout.fragment_bigimg_layout, null);
			view_page.setClickable(true);
			PhotoView imageView = (PhotoView) view_page
					.findViewById(R.id.main_img);
			imageView.setTag(imageUrls[position]);
			imageView.setAsyncCacheImage(imageUrls[position]);
			imageView
					.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

						@Override
						public void onPhotoTap(View view, float v, float v2) {
							// Any tap on the photo closes the viewer.
							finish();
						}
					});
			view.addView(view_page, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// The page view itself is the item key, so isViewFromObject compares by identity and
			// destroyItem removes the object directly.
			return view_page;
		}

		@Override
		public void destroyItem(ViewGroup view, int position, Object object) {
			view.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object o) {
			return view == o;
		}

	}
}

/*
 * Base fragment that runs a shared load and request flow and toggles loading and empty views.
 * setListener and a DataLoadTask start a load with this fragment. requestData sends getHttpMethod,
 * getBaseUrl, getHttpCallback and getDataClass to ApiClient, with this fragment as the listener.
 * Subclasses override these hooks, plus onPreLoad, onPostLoad, onLoggedIn and onNoLogin. onSuccess
 * and onError hide the loading indicator. StatisticsManager records the activity in onCreate and
 * onResume.
 */
package com.dormetro.reader.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;

import com.dormetro.reader.R;
import com.dormetro.reader.activity.callback.DataCallback;
import com.dormetro.reader.app.ReaderApplication;
import com.dormetro.reader.app.UserInfo;
import com.dormetro.reader.core.ApiClient;
import com.dormetro.reader.core.CacheManager;
import com.dormetro.reader.core.StatisticsManager;
import com.dormetro.reader.core.UserManager;
import com.dormetro.reader.network.ErrorCallback;
import com.dormetro.reader.network.RequestListener;

@SuppressLint("ResourceAsColor")
public class BaseNoTitleFragment extends Fragment implements View.OnClickListener,
		DataCallback, RequestListener, ErrorCallback {
	/**
	 * Points at this fragment after onActivityCreated or reload. loadWithListener replaces it with
	 * a caller-supplied listener.
	 */
	public RequestListener listener;

	public void setListener(RequestListener listener) {
		this.listener = listener;
	}

	@Override
	public void onSuccess(Object result) {
		hideLoading();
	}

	@Override
	public void onError(Throwable t, int errorNo, String strMsg) {
		hideLoading();
	}

	public void onNoLogin() {

	}

	public void loadWithListener(RequestListener listener) {
		setListener(listener);
		new DataLoadTask(this).execute();
	}

	@Override
	public void onResult(Object result) {

	}

	@Override
	public void checkLogin() {
		// An empty user id counts as logged out. A null id would throw NullPointerException from
		// equals.
		if (((ReaderApplication) getActivity().getApplication()).getUserId()
				.equals("")) {
			onNoLogin();
		} else {
			onLoggedIn();
		}
	}

	public void onPreLoad() {

	}

	public void onPostLoad() {
	}

	public String getBaseUrl(){
		// Default target. Subclasses override this to request another address.
		String url = "http://reader.example/";
		return url;
	}
	
	public Class getDataClass(){
		return null;
	}

	public net.tsz.afinal.http.b getHttpCallback() {
		return null;
	}

	@Override
	public Object getRequestParams() {
		return null;
	}

	public CacheManager getCacheManager() {
		return CacheManager.getInstance(getActivity());
	}

	public void requestData() {

		// With the base defaults, the method is "get" and both the callback and the data class are
		// null.
		ApiClient.getInstance(getActivity()).request(getHttpMethod(),
				getBaseUrl(), getHttpCallback(), this, getDataClass());
	}

	public String getHttpMethod() {
		return "get";
	}

	public void reload() {
		// Any listener installed by loadWithListener is dropped before the reload.
		setListener(this);
		new DataLoadTask(this).execute();
	}


	@Override
	public void onClick(View v) {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setListener(this);
		// The listener is set first so that hooks which start a load report back to this fragment.
		onPreLoad();
		onPostLoad();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The record call runs before super.onCreate, while getActivity may already be available.
		StatisticsManager.getInstance().record(getActivity());
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		StatisticsManager.getInstance().record(getActivity());
	}

	public void onLoggedIn() {
	}


	public void showEmptyView() {
		View rootView = getView();
		if (rootView != null) {
			LinearLayout loadableLv = (LinearLayout) rootView
					.findViewById(R.id.empty_list_ll);
			if (loadableLv == null) {
				// Every layout using these helpers must contain this container, or the call fails
				// at runtime.
				throw new RuntimeException(
						"R.id.empty_list_ll resouce not found!!");
			}

			// Only the second child is removed. Example: [placeholder, extra] becomes
			// [placeholder], and then the placeholder is shown.
			if (loadableLv.getChildCount() > 1) {
				loadableLv.removeViewAt(1);
			}

			loadableLv.getChildAt(0).setVisibility(View.VISIBLE);
			loadableLv.setVisibility(View.VISIBLE);
		}
	}
	
	public void hideEmptyView() {
		View rootView = getView();
		if (rootView != null) {
			LinearLayout loadableLv = (LinearLayout) rootView
					.findViewById(R.id.empty_list_ll);
			if (loadableLv == null) {
				throw new RuntimeException(
						"R.id.empty_list_ll resouce not found!!");
			}


			// Unlike showEmptyView, this removes no children. It hides both the first child and
			// the container.
			loadableLv.getChildAt(0).setVisibility(View.GONE);
			loadableLv.setVisibility(View.GONE);
		}
	}

	public void hideLoading() {
		View rootView = getView();
		if (rootView != null) {
			LinearLayout loadableLv = (LinearLayout) rootView
					.findViewById(R.id.loadableListHolder);
			if (loadableLv == null) {
				throw new RuntimeException(
						"R.id.loadableListHolder resouce not found!!");
			}
			// Only the first child is hidden. The container and any other children stay visible.
			loadableLv.getChildAt(0).setVisibility(View.GONE);
		}
	}

	public void showLoading() {
		View rootView = getView();
		if (rootView != null) {
			LinearLayout loadableLv = (LinearLayout) rootView
					.findViewById(R.id.loadableListHolder);
			if (loadableLv == null) {
				throw new RuntimeException(
						"R.id.loadableListHolder resouce not found!!");
			}

			// A child added after the indicator is removed before the indicator is shown again.
			if (loadableLv.getChildCount() > 1) {
				loadableLv.removeViewAt(1);
			}
			loadableLv.getChildAt(0).setVisibility(View.VISIBLE);
		}
	}

	public UserInfo getUserInfo() {
		return UserManager.getInstance(getActivity()).getUserInfo();
	}
}

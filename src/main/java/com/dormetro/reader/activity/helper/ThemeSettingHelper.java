/*
 * Resolves drawables and colors for the current theme and applies them to many widget kinds
 * through static setters, most of them null-guarded. It takes a resource's entry name, appends the
 * theme suffix held by ReaderApplication, and looks that name up again. Each setter except
 * setImageViewAlpha goes through getThemeDrawable or getThemeColor, which call getThemeResource.
 * That method builds the suffixed name in two shared static builders, resolves it with
 * getResourceValueByName, and on an exception falls back to the unsuffixed resource. changeTheme
 * only invokes a caller's callback, so the suffix must already be current when applyTheme re-runs
 * these setters.
 */
package com.dormetro.reader.activity.helper;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dormetro.reader.app.ReaderApplication;

/**
 * 用于切换或者讲图片等资源加载到view中
 */
public class ThemeSettingHelper {
	/* 默认皮肤 */
	public static final String THEME_DEFAULT = "";
	/* 夜间主题 */
	public static final String THEME_NIGHT = "_night";

	/**
	 * Fallback used when the themed lookup throws: reads the given id itself, with its type name
	 * taken from the id, so no suffix is applied.
	 */
	private static Object getDefaultResourceValue(Context context, int id) {
		Resources mResources = context.getResources();
		String tempResourceTypeName = mResources.getResourceTypeName(id);
		return getResourceValue(mResources, id, tempResourceTypeName);
	}

	/**
	 * Handles only the "drawable" and "color" type names; any other type, such as "dimen", yields
	 * null. A color comes back as a boxed Integer.
	 */
	private static Object getResourceValue(Resources mResources, int id, String tempResourceTypeName) {
		Object tempResourceValue = null;
		if ("drawable".equals(tempResourceTypeName)) {
			tempResourceValue = mResources.getDrawable(id);
		} else if ("color".equals(tempResourceTypeName)) {
			tempResourceValue = mResources.getColor(id);
		}
		return tempResourceValue;
	}

	/**
	 * Looks a resource up by name in the app's own package after trimming spaces. getIdentifier
	 * returns 0 when no resource of that name and type exists, and then null is returned with no
	 * retry on the unsuffixed name; for example "bg_main_night" of type "drawable" with no such
	 * resource gives null.
	 */
	private static Object getResourceValueByName(Context context, String tempResourceValueName, String tempResourceTypeName) {
		tempResourceValueName = tempResourceValueName.trim();
		Resources mResources = context.getResources();
		int idPackage = mResources.getIdentifier(tempResourceValueName, tempResourceTypeName, context.getPackageName());

		Object tempResourceValue;
		if (idPackage == 0) {
			tempResourceValue = null;
		} else {
			tempResourceValue = getResourceValue(mResources, idPackage, tempResourceTypeName);
		}
		return tempResourceValue;
	}

	/**
	 * Builds the themed name from the id's entry name plus the current suffix: entry "bg_main"
	 * with suffix "_night" becomes "bg_main_night", while THEME_DEFAULT's empty suffix leaves
	 * "bg_main" and so returns the base resource. The type name is read from the id so the themed
	 * lookup stays in the same resource type.
	 */
	private static Object getThemeResource(Context context, int id) {
		Object tempResourceValue;
		Resources mResources = context.getResources();
		String tempResourceTypeName;

		try {
			// Both builders are static and keep the previous call's text, so they are emptied
			// before appending.
			themedName.delete(0, themedName.length());
			typeName.delete(0, typeName.length());

			String tempResourceValueName = context.getResources().getResourceEntryName(id);
			themedName.append(tempResourceValueName);
			themedName.append(ReaderApplication.INSTANCE.getmThemePackageName());

			tempResourceTypeName = mResources.getResourceTypeName(id);
			typeName.append(tempResourceTypeName);

			tempResourceValue = getResourceValueByName(context, themedName.toString(), typeName.toString());
		} catch (Exception e) {
			// Any exception during the themed lookup, such as Resources.NotFoundException from an
			// unknown id, falls back to reading the id directly.
			tempResourceValue = getDefaultResourceValue(context, id);
		}
		return tempResourceValue;
	}

	/**
	 * 用于切换主题
	 */
	public static void changeTheme(ThemeCallback themeCallback, String themePackageName) {
		// Lookups read the suffix from ReaderApplication on every call, so views restyled inside
		// applyTheme pick up whatever suffix is current at that moment.
		themeCallback.applyTheme();
	}

	/**
	 * Implemented by the caller of changeTheme; its single method runs synchronously inside that
	 * call.
	 */
	public interface ThemeCallback {
		public void applyTheme();
	}

	/**
	 * Returns the boxed color of the suffixed resource, or null when the suffixed name has no
	 * color resource and no exception occurred.
	 */
	public static Integer getThemeColor(Context context, int id) {
		return (Integer) getThemeResource(context, id);
	}

	/**
	 * An id of 0 skips the lookup and yields null, so callers can pass 0 to clear a drawable slot,
	 * as setEditeLeftIcon does.
	 */
	public static Drawable getThemeDrawable(Context context, int id) {
		Drawable tempDrawable = null;
		if (id != 0) {
			tempDrawable = (Drawable) getThemeResource(context, id);
		}
		return tempDrawable;
	}


	public static void setImageViewAlpha(Context context, ImageView view, int alpha){
		if (view != null) {
			// The given alpha applies only when the current suffix ends with "_night", for
			// example "_night" itself; otherwise the image is fully opaque at 255.
			if ( ReaderApplication.INSTANCE.getmThemePackageName().endsWith("_night") ){
				view.setAlpha(alpha) ;
			}else {
				view.setAlpha(255);
			}
		}
	}

	public static void setImageViewSrc(Context context, ImageView imageView, int id) {
		if (imageView != null) {
			Drawable tempDrawable = getThemeDrawable(context, id);
			imageView.setImageDrawable(tempDrawable);			
		}
	}

	public static void setExpandableListViewChildDivider(Context context, ExpandableListView listView, int id) {
		if (listView != null) {
			Drawable tempDrawable = getThemeDrawable(context, id);
			listView.setChildDivider(tempDrawable);			
		}
	}

	public static void setExpandableListViewDivider(Context context, ExpandableListView listView, int id) {
		if (listView != null) {
			Drawable tempDrawable = getThemeDrawable(context, id);
			listView.setDivider(tempDrawable);			
		}
	}

	/**
	 * Each side is resolved on its own; passing 0 for a side leaves it without a drawable because
	 * getThemeDrawable returns null for 0.
	 */
	public static void setTextViewCompoundDrawablesWithIntrinsicBounds(Context context, TextView textView, int idLeft, int idTop, int idRight, int idBottom) {
		if (textView != null) {
			Drawable tempLeftDrawable = getThemeDrawable(context, idLeft);
			Drawable tempTopDrawable = getThemeDrawable(context, idTop);
			Drawable tempRightDrawable = getThemeDrawable(context, idRight);
			Drawable tempBottomDrawable = getThemeDrawable(context, idBottom);
			textView.setCompoundDrawablesWithIntrinsicBounds(tempLeftDrawable, tempTopDrawable, tempRightDrawable, tempBottomDrawable);
		}
	}

	public static void setListViewDivider(Context context, ListView listView, int id) {
		if (listView != null) {
			Drawable tempDrawable = getThemeDrawable(context, id);
			listView.setDivider(tempDrawable);
		}
	}

	public static void setListViewSelector(Context context, ListView listView, int id) {
		if (listView != null) {
			Drawable tempDrawable = getThemeDrawable(context, id);
			listView.setSelector(tempDrawable);
		}
	}

	public static void setTextViewColor(Context context, TextView textView, int id) {
		if (textView != null) {
			int tempColor = getThemeColor(context, id);
			textView.setTextColor(tempColor);
		}
	}

	public static void setTextViewColor(Context context, CheckBox checkBox, int id) {
		if (checkBox != null) {
			int tempColor = getThemeColor(context, id);
			checkBox.setTextColor(tempColor);
		}
	}

	public static void setHintTextColor(Context context, TextView textView, int id) {
		if (textView != null) {
			int tempColor = getThemeColor(context, id);
			textView.setHintTextColor(tempColor);
		}
	}

	public static void setEditTextHintColor(Context context, EditText editText, int id) {
		if (editText != null) {
			int tempColor = getThemeColor(context, id);
			editText.setHintTextColor(tempColor);
		}
	}

	public static void setButtonColor(Context context, Button button, int id) {
		if (button != null) {
			int tempColor = getThemeColor(context, id);
			button.setTextColor(tempColor);
		}
	}

	public static void setButtonHintColor(Context context, Button button, int id) {
		if (button != null) {
			int tempColor = getThemeColor(context, id);
			button.setHintTextColor(tempColor);
		}
	}

	public static void setCheckBoxButton(Context context, CheckBox checkBox, int id) {
		if (checkBox != null) {
			Drawable tempDrawable = getThemeDrawable(context, id);
			checkBox.setButtonDrawable(tempDrawable);			
		}
	}

	public static void setViewBackgroud(Context context, View view, int id) {
		if (view != null) {
			int l = 0, r = 0, t = 0, b = 0;
			if (view instanceof ViewGroup) {
				ViewGroup mViewGroup = (ViewGroup) view;
				l = mViewGroup.getPaddingLeft();
				r = mViewGroup.getPaddingRight();
				t = mViewGroup.getPaddingTop();
				b = mViewGroup.getPaddingBottom();
			}

			Drawable tempDrawable = getThemeDrawable(context, id);
			// Setting a background drawable that carries its own padding, such as a nine-patch,
			// replaces the view's padding; the values saved above are put back right after, but
			// only for ViewGroups, while other views keep whatever padding the drawable applies.
			view.setBackgroundDrawable(tempDrawable);

			if (view instanceof ViewGroup) {
				view.setPadding(l, t, r, b);
			}
		}
	}

	public static void setEditeTextTextColor(Context context, EditText editText, int id) {
		if (editText != null) {
			int tempColor = getThemeColor(context, id);
			editText.setTextColor(tempColor);
		}
	}

	public static void setRadioButtonTextColor(Context context, RadioButton radioButton, int id) {
		if (radioButton != null) {
			int tempColor = getThemeColor(context, id);
			radioButton.setTextColor(tempColor);
		}
	}

	public static void setProgressIndeterminateDrawable(Context context, ProgressBar progressBar, int id) {
		if (progressBar != null) {
			Drawable tempDrawable = getThemeDrawable(context, id);
			progressBar.setIndeterminateDrawable(tempDrawable);			
		}
	}

	public static void setProgressDrawable(Context context, ProgressBar progressBar, int id) {
		if (progressBar != null) {
			Drawable tempDrawable = getThemeDrawable(context, id);
			progressBar.setProgressDrawable(tempDrawable);			
		}
	}

	/**
	 * Only the left icon is set: id 0 makes getThemeDrawable return null, and that null is passed
	 * for the top, right and bottom slots, clearing them.
	 */
	public static void setEditeLeftIcon(Context context, EditText editText, int left) {
		if (editText != null) {
			Drawable tempLeftDrawable = getThemeDrawable(context, left);
			Drawable tempRightDrawable = getThemeDrawable(context, 0);
			editText.setCompoundDrawablesWithIntrinsicBounds(tempLeftDrawable, tempRightDrawable, tempRightDrawable, tempRightDrawable);
		}
	}

	public static void setViewBackgroudColor(Context context, View view, int id) {
		if (view != null) {
			int color = getThemeColor(context, id);
			view.setBackgroundColor(color);
		}
	}

	public static void setRadioButton(Context context, RadioButton radioButton, int id) {
		if (radioButton != null) {
			Drawable tempDrawable = getThemeDrawable(context, id);
			radioButton.setButtonDrawable(tempDrawable);			
		}
	}

	/**
	 * Scratch buffers shared by all calls to getThemeResource; they hold only the names from the
	 * most recent lookup.
	 */
	private static StringBuilder themedName = new StringBuilder();
	private static StringBuilder typeName = new StringBuilder();

	/**
	 * Applies the themed drawable to the activity window's background; unlike the other setters
	 * there is no null check, so activity must be non-null.
	 */
	public static void setWindowBackgroud(Activity activity, int res) {
		Drawable decorViewBackgroundDrawable = getThemeDrawable(activity, res);
		activity.getWindow().setBackgroundDrawable(decorViewBackgroundDrawable);
	}
}

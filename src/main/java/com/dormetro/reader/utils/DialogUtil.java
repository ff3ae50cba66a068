/*
 * Shows a single-choice dialog of font sizes with the stored size preselected. Each pick notifies
 * the caller's optional listener, stores the new index in the settings manager and writes the
 * matching label into the font_setting text view found inside the given view.
 */
package com.dormetro.reader.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.dormetro.reader.R;
import com.dormetro.reader.manager.SettingManager;

public class DialogUtil {

    public static void showFontSettingDialog(final Context ctx, View view, final DialogInterface.OnClickListener mOnClickListener) {
        // Looked up once and kept final so the click listener can update it after the dialog
        // opens.
        final TextView tv = (TextView) view.findViewById(R.id.font_setting);
        new AlertDialog.Builder(ctx)
                .setSingleChoiceItems(ctx.getResources().getStringArray(R.array.font_size_array), SettingManager.getInstance(ctx).getFontSize(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Runs before the new size is saved, so a listener reading the settings
                        // manager still sees the previous size.
                        if (mOnClickListener != null) {
                            mOnClickListener.onClick(dialog, which);
                        }
                        // Only rows 0 to 2 are saved and shown; any further array entry would only
                        // reach the listener.
                        switch (which) {
                            case 0:
                                SettingManager.getInstance(ctx).setFontSize(0);
                                tv.setText(ctx.getResources().getStringArray(R.array.font_size_array)[0]);
                                break;
                            case 1:
                                SettingManager.getInstance(ctx).setFontSize(1);
                                tv.setText(ctx.getResources().getStringArray(R.array.font_size_array)[1]);
                                break;
                            case 2:
                                SettingManager.getInstance(ctx).setFontSize(2);
                                tv.setText(ctx.getResources().getStringArray(R.array.font_size_array)[2]);
                                break;
                        }
                    }
                })
                .setNegativeButton(R.string.confirm, null)
                .create()
                .show();
    }
}

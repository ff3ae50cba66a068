/*
 * Builds and immediately shows a dialog with the user's QR code, nickname and avatar, all read
 * from settings, as soon as the helper is constructed. The static MINE_BARCODE_DIALOG_SHOW flag
 * tracks visibility: it is set to true just before show and reset to false by the dismiss
 * listener. The cancel button dismisses the dialog. The share button opens the share screen for
 * the user without closing the dialog.
 */
package com.dormetro.reader.activity.helper;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidex.widget.RoundAsyncImageView;
import com.libs.ercode.util.BarcodeUtil;
import com.libs.utils.LogUtil;
import com.dormetro.reader.R;
import com.dormetro.reader.activity.ShareAuthActivity;

/**
 * 我的二维码帮助类
 *
 */
public class MineBarcodeDialogHelper extends BaseHelper {

    private static final String TAG = "MineBarcodeDialogHelper";
    /**
     * Public and static, so it can be read without a helper instance; it reflects whichever dialog
     * was most recently shown or dismissed.
     */
    public static boolean MINE_BARCODE_DIALOG_SHOW = false;
    private Context mContext;
    private Dialog mDialog;
    private ImageView barcodeIV;
    private TextView nicknameTV;
    private RoundAsyncImageView headerIV;
    private TextView cancelTV;
    private TextView shareTV;

    public MineBarcodeDialogHelper(Context mContext) {
        super(mContext);
        this.mContext = mContext;
        buildDialog();
    }

    public void buildDialog() {
        mDialog = new Dialog(mContext);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_rounded_miaobian);
        View contentview = View.inflate(mContext, R.layout.dialog_my_erweima, null);
        barcodeIV = (ImageView) contentview.findViewById(R.id.barcode_mine_iv);
        nicknameTV = (TextView) contentview.findViewById(R.id.barcode_nickname_tv);
        nicknameTV.setText("昵称 | " + getSetting().USER_NICK_NAME.getValue());
        headerIV = (RoundAsyncImageView) contentview.findViewById(R.id.barcode_header_iv);
        headerIV.setAsyncCacheImage(getSetting().USER_HEADER.getValue(), R.drawable.default_person);
        cancelTV = (TextView) contentview.findViewById(R.id.barcode_cancel_tv);
        shareTV = (TextView) contentview.findViewById(R.id.barcode_share_tv);
        // Listeners are attached before show, so the dismiss hook that clears the visibility flag
        // is in place by the time the dialog can close.
        setListener();
        try {
            String myUrl = getSetting().USER_SHARE_URL.getValue();
            LogUtil.i(TAG, myUrl);
            // An empty or null share link is replaced by a fixed address, so a code is still
            // drawn.
            if (TextUtils.isEmpty(myUrl)) {
                LogUtil.i(TAG, myUrl);
                myUrl = "http://www.baidu.com";
            }
            Bitmap bmEr = BarcodeUtil.createQRCodeBitmap(mContext, myUrl);
            barcodeIV.setImageBitmap(bmEr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mDialog.setContentView(contentview);
        MINE_BARCODE_DIALOG_SHOW = true;
        mDialog.show();
    }

    /**
     * 设置监听器
     */
    private void setListener() {
        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        shareTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Launched from the dialog's context with type "user"; this handler does not
                // dismiss the dialog, so it stays open behind the new screen.
                Intent shareIntent = new Intent(mContext, ShareAuthActivity.class);
                shareIntent.putExtra("type", "user");
                mContext.startActivity(shareIntent);
            }
        });
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                MINE_BARCODE_DIALOG_SHOW = false;
            }
        });
    }

}

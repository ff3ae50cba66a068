/*
 * Scans a QR code from the live camera preview and hands its text back to the caller. Frames flow
 * only once two things exist: an open camera (opened in onResume or after the permission is
 * granted) and a created preview surface, and whichever comes second calls startPreview. Each
 * preview frame goes through decode. The first frame that yields text closes the camera and
 * finishes with RESULT_OK. A refused permission or a camera that cannot be opened sets the static
 * refusal flag, toasts and finishes.
 */
package com.dormetro.reader.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.libs.utils.LogUtil;
import com.dormetro.reader.R;
import com.dormetro.reader.activity.helper.ThemeSettingHelper;
import com.dormetro.reader.base.SwipeActivity;
import com.dormetro.reader.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

/**
 * 扫描二维码: decodes camera preview frames with zxing and returns the text as extra "result".
 */
@SuppressWarnings("deprecation")
public class BarCodeActivity extends SwipeActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /** Set once the camera is refused; the scan buttons then only toast until the app restarts. */
    public static boolean is_camera_permission_refuse = false;

    private static final String TAG = "BarCodeActivity";
    private static final int REQUEST_CAMERA = 1;

    /**
     * One reader serves all frames; decode resets it after each attempt so no state carries from
     * one frame to the next.
     */
    private final QRCodeReader reader = new QRCodeReader();
    private SurfaceHolder holder;
    private Camera camera;
    /**
     * True between surfaceCreated and surfaceDestroyed; openCamera uses it to decide whether the
     * preview can start now or must wait for surfaceCreated.
     */
    private boolean hasSurface;

    @Override
    protected View onCreateView(Bundle savedInstanceState) {
        return getLayoutInflater().inflate(R.layout.activity_barcode, null);
    }

    @Override
    public void initView() {
        setTitle(getString(R.string.barcode_title));
        setLeftDrawable(R.drawable.btn_left_back_icon_selector);
        holder = ((SurfaceView) findViewById(R.id.barcode_preview_sv)).getHolder();
        holder.addCallback(this);
        // Asks only when the permission is missing; until the answer reaches
        // onRequestPermissionsResult, onResume's openCamera returns early.
        if (!hasCameraPermission()) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
        applyTheme();
    }

    private boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CAMERA) {
            return;
        }
        // An empty result array counts as refusal, just as a denial does.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            refuse();
        }
    }

    private void openCamera() {
        // These guards make repeat calls harmless: onResume and the permission answer can both
        // reach here, and a second open is skipped while a camera is held.
        if (camera != null || !hasCameraPermission()) {
            return;
        }
        try {
            // Camera.open() takes the first back-facing camera. It throws when the camera cannot
            // be had and gives null when there is no back camera, and both cases end in refuse().
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            refuse();
        } else if (hasSurface) {
            startPreview();
        }
    }

    private void startPreview() {
        try {
            // A failed display binding is only logged; the callback and the preview are still set
            // up.
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            LogUtil.e(TAG, "preview display: " + e.getMessage());
        }
        // The callback is set before startPreview, so the very first frame already reaches
        // onPreviewFrame.
        camera.setPreviewCallback(this);
        camera.startPreview();
    }

    private void closeCamera() {
        if (camera != null) {
            // The callback is cleared before stopping, so no frame arrives for a camera being
            // released. camera is then nulled so openCamera can open again on the next onResume.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /** The camera is refused: remember it for the scan buttons and leave. */
    private void refuse() {
        is_camera_permission_refuse = true;
        ToastUtils.makeText(this, getString(R.string.barcode_camera_refused));
        finish();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        // The frame's size is read from the camera's current parameters, the size the bytes were
        // captured at.
        Camera.Size size = cam.getParameters().getPreviewSize();
        String text = decode(data, size.width, size.height);
        if (text != null) {
            // Closing first stops further frames, so no later decoded frame can set a second
            // result after this one.
            closeCamera();
            setResult(RESULT_OK, new Intent().putExtra("result", text));
            finish();
        }
    }

    /**
     * Decodes a QR code from one NV21 preview frame (its Y plane is the luminance); null when the
     * frame holds none.
     */
    public String decode(byte[] data, int width, int height) {
        try {
            // The crop is the whole frame, from (0,0) at full width and height, unmirrored. For a
            // 640x480 frame the luminance is the first 640*480 = 307200 bytes.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0,
                    width, height, false);
            // HybridBinarizer turns the luminance into black and white before the QR reader
            // searches it.
            return reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            // ReaderException covers every failed decode (no code found, bad checksum, bad
            // format), so an ordinary frame without a code just yields null.
            return null;
        } finally {
            // The reset runs on success and on failure alike.
            reader.reset();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        hasSurface = true;
        // If the camera opened before the surface existed, the preview starts here.
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Clearing the flag makes a later openCamera wait for the next surfaceCreated.
        hasSurface = false;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void applyTheme() {
        super.applyTheme();
        ThemeSettingHelper.setViewBackgroudColor(this, findViewById(R.id.barcode_root_rl), R.color.app_bg);
    }

    @Override
    public void onThemeDefault() {
        setLeftDrawable(R.drawable.btn_left_back_icon_selector);
    }

    @Override
    public void onThemeNight() {
        setLeftDrawable(R.drawable.btn_left_back_icon_selector_night);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The camera is opened on every resume and released on every pause, so it is held only
        // while this screen is in the foreground.
        openCamera();
        MobclickAgent.onPageStart("二维码扫描界面");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        // The camera is released before the base onPause runs.
        closeCamera();
        super.onPause();
        MobclickAgent.onPageEnd("二维码扫描界面");
        MobclickAgent.onPause(this);
    }
}

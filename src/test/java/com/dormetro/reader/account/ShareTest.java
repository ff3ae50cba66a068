/*
 * Checks the QR code and the share sheet. It decodes the user's QR code from the settings dialog
 * and compares it with the stored share URL. It opens the share sheet for the user, the app and an
 * author, checking the rows and the SMS chooser. After each share it waits until the server's
 * share count has risen by one; a separate test decodes the QR bitmap made from a long link.
 */
package com.dormetro.reader.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.dormetro.reader.R;
import com.dormetro.reader.activity.AuthorDetailActivity;
import com.dormetro.reader.activity.MainActivity;
import com.dormetro.reader.activity.ShareAuthActivity;
import com.dormetro.reader.network.Url;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.libs.ercode.util.BarcodeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.Callable;

/** My QR code and the share sheet, for the user, the app and an author. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest extends AccountTestBase {

    /** The text of a QR bitmap; its light modules are transparent, read as white. */
    private static String decode(Bitmap b) throws Exception {
        int w = b.getWidth(), h = b.getHeight();
        int[] px = new int[w * h];
        b.getPixels(px, 0, w, 0, 0, w, h);
        for (int i = 0; i < px.length; i++) {
            // >>> 24 gives the alpha byte with no sign. A fully transparent pixel, such as
            // 0x00000000, becomes opaque white 0xffffffff, and 0xff000000 stays black. Without
            // this, transparent pixels with zero colour would read as dark modules.
            px[i] = px[i] >>> 24 == 0 ? 0xffffffff : px[i];
        }
        // If no code is found, the reader throws and the test fails.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px)))).getText();
    }

    private static void waitShares(final int n) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Each poll sends one synchronous request to the server.
                return serverShares() == n;
            }
        });
    }

    @Test
    public void myQrCodeAndTheUserAndAppSheets() throws Exception {
        final MainActivity main = main();
        main.findViewById(R.id.setting_layout).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The settings view appears only after the click has been handled, so the test
                // waits for the barcode row to exist.
                return main.findViewById(R.id.setting_barcode_rl) != null;
            }
        });
        main.findViewById(R.id.setting_barcode_rl).performClick();
        Dialog qr = ShadowDialog.getLatestDialog();
        ImageView code = (ImageView) qr.findViewById(R.id.barcode_mine_iv);
        assertEquals(settings().USER_SHARE_URL.getValue(), decode(((BitmapDrawable) code.getDrawable()).getBitmap()));
        qr.findViewById(R.id.barcode_share_tv).performClick();
        ShareAuthActivity sheet = next(main, ShareAuthActivity.class);
        View rows = sheet.findViewById(R.id.dialogContainer);
        assertEquals(Arrays.asList("新浪微博", "QQ好友", "QQ空间", "短信"), visibleTexts(rows));
        // The server's count before the click is the baseline, and each share must add exactly one
        // to it.
        int shares = serverShares();
        clickText(rows, "QQ好友");
        waitShares(shares + 1);
        waitFinishing(sheet);

        main.findViewById(R.id.setting_share_app_rl).performClick();
        ShareAuthActivity app = next(main, ShareAuthActivity.class);
        clickText(app.findViewById(R.id.dialogContainer), "短信");
        // SMS sharing goes through a chooser that wraps a text intent; that text must name the
        // app's package.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
                .contains("pkgname=com.dormetro.reader"));
        // Counts add up over the test: the user share and this app share give baseline plus 2.
        waitShares(shares + 2);
    }

    @Test
    public void anAuthorsSheetSharesToSina() throws Exception {
        final AuthorDetailActivity author = pushClick(main(), "wdy://author-uid=102");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "数码玩家".equals(author.getTitle().toString());
            }
        });
        author.findViewById(R.id.author_detail_share_iv).performClick();
        ShareAuthActivity sheet = next(author, ShareAuthActivity.class);
        int shares = serverShares();
        clickText(sheet.findViewById(R.id.dialogContainer), "新浪微博");
        waitShares(shares + 1);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // showedToast looks at every toast shown, not only the latest.
                return ShadowToast.showedToast("分享成功");
            }
        });
    }

    /** A link long enough for a version-35 code reaches past pixel 480 of the 500-pixel bitmap. */
    @Test
    public void aLongLinkGivesAWholeQrCode() throws Exception {
        StringBuilder link = new StringBuilder(Url.HOSTNAME + "share/user/");
        // Pads with 'a' until the link is 970 characters long, whatever the length of HOSTNAME.
        while (link.length() < 970) {
            link.append('a');
        }
        // Passes only if the whole code decodes back to the exact link.
        assertEquals(link.toString(), decode(BarcodeUtil.createQRCodeBitmap(RuntimeEnvironment.getApplication(), link.toString())));
    }
}

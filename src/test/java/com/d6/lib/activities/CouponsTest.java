/*
 * Drives the coupons flow through the real activities, where the main screen's Coupons tab lists
 * retailers from a local CouponServer and a retailer opens its campaigns once the phone-state
 * permission is settled. Coupons go into a basket held by CouponCache, and redeeming sends the
 * selection to the server, which answers with a code shown as spaced text and as a QR image.
 * start() points the program at that server and sets ANDROID_ID so the user reference sent with
 * redemptions is known; stop() shuts both servers down. Tests check screen text, the server's
 * recorded redemptions and the QR bitmap decoded with ZXing.
 */
package com.d6.lib.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.d6.lib.Program;
import com.d6.lib.R;
import com.d6.lib.coupons.CouponCache;
import com.d6.lib.coupons.model.Retailer;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import standin.CouponServer;
import standin.HostRunner;

@RunWith(RobolectricTestRunner.class)
public class CouponsTest {

    /** The device's user reference: this device has no IMEI, so it is its ANDROID_ID. */
    private static final String USER_REF = "a1b2c3d4e5f60718";

    private Program program;
    /**
     * Built from CouponServer.DATA; its port is handed to the program in start(), before any
     * screen requests retailers.
     */
    private CouponServer coupons;
    /**
     * mainController and main are set by showCouponsTab, so helpers reading main must run after
     * it.
     */
    private ActivityController<MainActivity> mainController;
    private MainActivity main;

    @Before
    public void start() throws Exception {
        program = new Program();
        coupons = new CouponServer(CouponServer.DATA);
        program.useCouponService(coupons.port());
        Settings.Secure.putString(program.app.getContentResolver(), Settings.Secure.ANDROID_ID, USER_REF);
    }

    @After
    public void stop() {
        coupons.stop();
        program.stop();
    }

    /** The logo the coupon service links to is loaded into this view. */
    private static void awaitLogo(NetworkImageView logo) {
        // A non-null drawable is the sign the NetworkImageView finished loading the logo.
        HostRunner.runUntil(() -> logo.getDrawable() != null, Program.TIMEOUT);
    }

    /** The list's row at this position, once the list has laid it out. */
    private static View row(ListView list, int position) {
        // Idling lets the list lay out pending rows; the child index is relative to the first
        // visible position, as in BannerAdsTest.
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** A user of feed 10601 on the main screen's coupons tab, once the retailers are listed. */
    private ListView openCouponsTab() {
        program.registeredUser(10601L);
        ListView retailers = showCouponsTab();
        HostRunner.runUntil(() -> retailers.getAdapter() != null && retailers.getAdapter().getCount() > 0, Program.TIMEOUT);
        return retailers;
    }

    /** The main screen's coupons tab, tapped: its retailers are requested. */
    private ListView showCouponsTab() {
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainController.get();
        LinearLayout tabs = main.findViewById(R.id.tab_strip);
        int position = -1;
        String titles = "";
        for (int i = 0; i < tabs.getChildCount(); i++) {
            titles += text(tabs.getChildAt(i), R.id.tab_title) + " ";
            // The Coupons tab is found by its title text; the collected titles appear in the
            // failure message when it is absent.
            if (text(tabs.getChildAt(i), R.id.tab_title).equals("Coupons")) {
                position = i;
            }
        }
        assertTrue("no coupons tab in: " + titles, position >= 0);
        tabs.getChildAt(position).performClick();
        // The fragment at the same pager position holds the retailer ListView.
        return main.getMainPagerAdapter().getFragment(position).getView().findViewById(R.id.listView);
    }

    /** Taps the first retailer (Corner Books) with the phone-state permission granted: its coupons. */
    private ActivityController<CouponListActivity> openCornerBooks() {
        ListView retailers = openCouponsTab();
        // The permission is granted before the tap, so the built activity is expected to list
        // campaigns directly, without the request and restart seen when it is not granted.
        shadowOf(program.app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        retailers.performItemClick(row(retailers, 0), 0, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityController<CouponListActivity> list = Robolectric.buildActivity(CouponListActivity.class, intent).setup();
        ListView campaigns = list.get().findViewById(R.id.listView);
        // Corner Books has two campaigns; the wait ends once both are in the adapter.
        HostRunner.runUntil(() -> campaigns.getAdapter().getCount() == 2, Program.TIMEOUT);
        return list;
    }

    private static void add(CouponListActivity list, int position) {
        // The same view id reads "Remove coupon" in the basket, where tapping it takes the coupon
        // out.
        row(list.findViewById(R.id.listView), position).findViewById(R.id.coupon_add_link).performClick();
    }

    private static CouponBasketActivity openBasket(CouponListActivity list) {
        list.findViewById(R.id.showBasketBtn).performClick();
        return Program.next(list, CouponBasketActivity.class);
    }

    /** Taps the action bar's button with this title. */
    private static void tapAction(Activity activity, String title) {
        // Idling first lets the action bar lay out its buttons, which are found by visible title.
        shadowOf(Looper.getMainLooper()).idle();
        View button = find(activity.getWindow().getDecorView(), title);
        assertTrue("no action " + title, button != null);
        button.performClick();
    }

    private static View find(View view, String text) {
        // Depth-first search returning the first TextView, buttons included since Button extends
        // TextView, whose text equals exactly; null when nothing matches.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits until the app has the coupon service's answer to its redeem request. */
    private static void awaitRedeemAnswer() {
        // The app logs the service's answer under tag COUPON; "Success" is expected even when a
        // campaign is refused, as the withdrawn-campaign test relies on.
        HostRunner.runUntil(() -> ShadowLog.getLogsForTag("COUPON").stream().anyMatch(l -> l.msg.equals("Success")),
                Program.TIMEOUT);
    }

    /** The QR screen shows the code spaced for reading, and its QR code holds the code itself. */
    private static void assertShowsCode(CouponQRCodeActivity qr, String wiCode, String label) throws Exception {
        assertEquals(label, text(qr.getWindow().getDecorView(), R.id.wicode_label));
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.imageQrCode)).getDrawable()).getBitmap();
        // The bitmap's pixels are copied into an array of width times height entries, for example
        // 90000 for 300 by 300, then binarized and decoded; the decoded text must equal the
        // unspaced code.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)));
        assertEquals(wiCode, new QRCodeReader().decode(image).getText());
    }

    @Test
    public void theCouponsTabListsTheRetailersWithTheirLogos() {
        ListView retailers = openCouponsTab();
        assertEquals(2, retailers.getAdapter().getCount());
        assertEquals("Corner Books", text(row(retailers, 0), R.id.retailer_name));
        // Retailers appear in the order the server lists them; only the second row's logo is
        // awaited.
        assertEquals("Green Grocer", text(row(retailers, 1), R.id.retailer_name));
        awaitLogo(row(retailers, 1).findViewById(R.id.retailer_logo));
    }

    @Test
    public void retailersOrAFailureThatArriveAfterTheScreenHasGoneAreDropped() {
        program.registeredUser(10601L);
        showCouponsTab();
        // Destroys the main screen while its retailer request is still outstanding, then runs a
        // second so a late answer reaches a destroyed screen; the test passes if nothing throws.
        mainController.pause().stop().destroy();
        HostRunner.run(1000);

        // The second round repeats this with the server stopped, so what arrives late is a failure
        // instead.
        coupons.stop();
        showCouponsTab();
        mainController.pause().stop().destroy();
        HostRunner.run(1000);
    }

    @Test
    public void aRetailerOpensItsCouponsOnceThePhoneStatePermissionIsGranted() {
        ListView retailers = openCouponsTab();
        retailers.performItemClick(row(retailers, 0), 0, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The intent carries retailer id 301 for Corner Books.
        assertEquals(301, intent.getIntExtra(Retailer.RETAILER_ID, -1));
        CouponListActivity asking = Robolectric.buildActivity(CouponListActivity.class, intent).setup().get();
        // Without the grant, the coupon list first asks for READ_PHONE_STATE.
        assertEquals(Manifest.permission.READ_PHONE_STATE,
                shadowOf(asking).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(program.app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        asking.onRequestPermissionsResult(0, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Once granted, the asking activity finishes and a new CouponListActivity is started to
        // load the campaigns.
        assertTrue(asking.isFinishing());
        CouponListActivity list = Program.next(asking, CouponListActivity.class);
        ListView campaigns = list.findViewById(R.id.listView);
        HostRunner.runUntil(() -> campaigns.getAdapter().getCount() == 2, Program.TIMEOUT);

        View first = row(campaigns, 0);
        assertEquals("R20 off any novel", text(first, R.id.coupon_name));
        assertEquals("One per customer. Not valid with other offers.", text(first, R.id.coupon_tandc));
        assertEquals("Save 20.00", text(first, R.id.coupon_save_btn));
        awaitLogo(first.findViewById(R.id.coupon_logo));
        assertEquals("Free bookmark", text(row(campaigns, 1), R.id.coupon_name));
        // An empty basket shows zero items, R0.00 savings and a disabled basket button.
        assertEquals("0", text(list.getWindow().getDecorView(), R.id.itemsValueLabel));
        assertEquals("R0.00", text(list.getWindow().getDecorView(), R.id.savingsValueLabel));
        assertFalse(list.findViewById(R.id.showBasketBtn).isEnabled());
    }

    @Test
    public void tappingACouponOpensItsDetail() {
        CouponListActivity list = openCornerBooks().get();
        // Taps the container of the second campaign, Free bookmark.
        row(list.findViewById(R.id.listView), 1).findViewById(R.id.coupon_container).performClick();

        CouponDetailActivity detail = Program.next(list, CouponDetailActivity.class);
        View screen = detail.getWindow().getDecorView();
        assertEquals("Free bookmark", text(screen, R.id.coupon_det_title));
        assertEquals("With any purchase, while stocks last.", text(screen, R.id.coupon_det_tandc));
        assertEquals("2027-01-31", text(screen, R.id.coupon_det_validity));
        assertEquals("Save 2.50", text(screen, R.id.coupon_save_btn));
        awaitLogo(detail.findViewById(R.id.coupon_det_logo));
    }

    @Test
    public void theBasketTakesCouponsInAndOutAndTheListShowsItsTotal() {
        ActivityController<CouponListActivity> controller = openCornerBooks();
        CouponListActivity list = controller.get();
        View screen = list.getWindow().getDecorView();
        add(list, 0);
        add(list, 1);
        assertEquals("2", text(screen, R.id.itemsValueLabel));
        // Both campaigns are in the basket: 20.00 plus 2.50 gives R22.50.
        assertEquals("R22.50", text(screen, R.id.savingsValueLabel));
        assertTrue(list.findViewById(R.id.showBasketBtn).isEnabled());

        // Pausing the list while the basket is open lets resume() below make it show the shared
        // basket's new totals.
        controller.pause();
        CouponBasketActivity basket = openBasket(list);
        ListView basketList = basket.findViewById(R.id.listView);
        assertEquals(2, basketList.getAdapter().getCount());
        assertEquals("Remove coupon", text(row(basketList, 0), R.id.coupon_add_link));
        row(basketList, 0).findViewById(R.id.coupon_add_link).performClick();
        // Removing the first entry leaves only Free bookmark.
        assertEquals(1, basketList.getAdapter().getCount());
        assertEquals("Free bookmark", text(row(basketList, 0), R.id.coupon_name));

        basket.finish();
        controller.resume();
        // After resume the list shows one item worth R2.50.
        assertEquals("1", text(screen, R.id.itemsValueLabel));
        assertEquals("R2.50", text(screen, R.id.savingsValueLabel));
    }

    @Test
    public void redeemingTheBasketShowsTheNewCodeAsTextAndQrCodeAndEmptiesTheBasket() throws Exception {
        CouponListActivity list = openCornerBooks().get();
        add(list, 0);
        add(list, 1);
        CouponBasketActivity basket = openBasket(list);
        tapAction(basket, "Redeem");
        awaitRedeemAnswer();

        List<CouponServer.Redemption> redemptions = coupons.redemptions();
        assertEquals(1, redemptions.size());
        assertEquals(USER_REF, redemptions.get(0).userRef());
        // One redemption is recorded for the device's user reference, with campaigns 4101 and 4102
        // in that order.
        assertEquals(List.of(4101, 4102), redemptions.get(0).campaignIds());
        assertTrue(CouponCache.getInstance().getCouponBasket().isEmpty());
        assertShowsCode(Program.next(basket, CouponQRCodeActivity.class), redemptions.get(0).wiCode(), "48 20 001");
        // Back on the basket, the redeemed coupons are gone from its list.
        shadowOf(Looper.getMainLooper()).idle();
        // No child rows means the basket list redrew empty after returning from the QR screen.
        assertEquals(0, ((ListView) basket.findViewById(R.id.listView)).getChildCount());
    }

    @Test
    public void aLongerCodeIsSpacedInThousandsInAnyLocale() throws Exception {
        program.loadSettings();
        Locale locale = Locale.getDefault();
        // Germany's locale groups digits with dots; the label must still group in spaces of three
        // from the right: 12345678 becomes 12 345 678.
        Locale.setDefault(Locale.GERMANY);
        try {
            Intent intent = new Intent(program.app, CouponQRCodeActivity.class).putExtra("WICODE", "12345678");
            assertShowsCode(Robolectric.buildActivity(CouponQRCodeActivity.class, intent).setup().get(),
                    "12345678", "12 345 678");
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void redeemAllInTheListRedeemsEveryCampaignAndEmptiesTheBasket() throws Exception {
        CouponListActivity list = openCornerBooks().get();
        add(list, 0);
        tapAction(list, "Redeem all");
        awaitRedeemAnswer();

        List<CouponServer.Redemption> redemptions = coupons.redemptions();
        // Only 4101 was in the basket, yet the redemption holds 4101, 4102 and 4201; the basket is
        // emptied afterwards.
        assertEquals(List.of(4101, 4102, 4201), redemptions.get(0).campaignIds());
        assertShowsCode(Program.next(list, CouponQRCodeActivity.class), redemptions.get(0).wiCode(), "48 20 001");
        assertTrue(CouponCache.getInstance().getCouponBasket().isEmpty());
    }

    @Test
    public void redeemAllWithThePhoneStatePermissionDeniedRedeemsForTheDevicesAndroidId() throws Exception {
        ListView retailers = openCouponsTab();
        retailers.performItemClick(row(retailers, 0), 0, 0);
        CouponListActivity asking = Program.next(main, CouponListActivity.class);
        // The TelephonyManager is made to report no phone-state permission and the request is
        // answered as denied, so the redemption must fall back to USER_REF.
        shadowOf((TelephonyManager) program.app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        asking.onRequestPermissionsResult(0, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_DENIED});
        tapAction(asking, "Redeem all");
        awaitRedeemAnswer();

        assertEquals(USER_REF, coupons.redemptions().get(0).userRef());
        assertShowsCode(Program.next(asking, CouponQRCodeActivity.class), coupons.redemptions().get(0).wiCode(), "48 20 001");
    }

    @Test
    public void aCampaignTheServiceNoLongerOffersIsRefusedAndTheBasketStaysAsItWas() {
        CouponListActivity list = openCornerBooks().get();
        add(list, 1);
        CouponBasketActivity basket = openBasket(list);
        // 4102 is withdrawn on the server after it is in the basket, so the redeem is refused.
        coupons.withdraw(4102);
        tapAction(basket, "Redeem");
        awaitRedeemAnswer();

        // A refusal records no redemption, starts no QR screen and leaves Free bookmark as the
        // basket's one coupon.
        assertTrue(coupons.redemptions().isEmpty());
        assertNull(shadowOf(basket).getNextStartedActivity());
        assertEquals(1, CouponCache.getInstance().getCouponBasket().size());
        assertEquals("Free bookmark", text(row(basket.findViewById(R.id.listView), 0), R.id.coupon_name));
    }
}

/*
 * Drives the navigation screens through MainActivity under Robolectric. The device position comes
 * from simulated LocationManager fixes, and addresses come from the TiananmenGeocoder shadow,
 * which puts every point at the same place. openNavi starts the app, optionally waits until a fix
 * has been geocoded into NaviConfig, and opens navigation. The helpers then act on whatever
 * fragment NaviFragmentManager has on top. NaviConfig keeps the position in static fields, so
 * resetPosition clears them before each test and close takes the activity through destroy and
 * quits the background loopers afterwards.
 */
package com.galrevan.vlink.navi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.TextureMapView;
import com.draritix.net.link.constant.Constant;
import com.galrevan.vlink.AppStart;
import com.galrevan.vlink.BaseFragment;
import com.galrevan.vlink.MainActivity;
import com.galrevan.vlink.R;
import com.galrevan.vlink.navi.bean.HistoryBean;
import com.galrevan.vlink.navi.constant.NaviConfig;
import com.galrevan.vlink.navi.db.HistoryDaoOpe;
import com.galrevan.vlink.navi.db.HomeAndCompanySave;
import com.galrevan.vlink.navi.fragment.GPSGuideFragment;
import com.galrevan.vlink.navi.fragment.MoreNearbyFragment;
import com.galrevan.vlink.navi.fragment.NaviFragment;
import com.galrevan.vlink.navi.fragment.SearchFragment;
import com.galrevan.vlink.navi.fragment.SearchResultFragment;
import com.galrevan.vlink.navi.fragment.SetHomeOrCompanyFragment;
import com.galrevan.vlink.navi.utils.MSharePreferenceUtil;
import com.galrevan.vlink.navi.utils.NaviFragmentManager;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The navigation screens as MainActivity opens them, the position coming from Robolectric's
 * LocationManager through the app's LocationThread.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NaviScreensTest.TiananmenGeocoder.class)
public class NaviScreensTest {
    /**
     * The fix openNavi(true) gives; the map test expects the camera to be centred on it.
     */
    private static final double LAT = 39.9087, LNG = 116.3975;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void resetPosition() {
        // NaviConfig keeps position and address in static fields, so each test starts from no fix;
        // openNavi(true) also relies on myPoiName being empty to notice when its own fix has been
        // geocoded.
        NaviConfig.myLatitude = 0;
        NaviConfig.myLongitude = 0;
        NaviConfig.myAddress = "";
        NaviConfig.myPoiName = "";
        NaviConfig.isLocationSuccess = false;
    }

    @After
    public void close() {
        // The full lifecycle down to destroy, so screens and listeners from this test do not run
        // into the next.
        controller.pause().stop().destroy();
        idle();
        AppStart.quitBackgroundLoopers();
    }

    /** The device's geocoder: every point is at Tiananmen. */
    @Implements(Geocoder.class)
    public static class TiananmenGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.CHINA);
            address.setAdminArea("北京市");
            address.setLocality("北京市");
            address.setFeatureName("天安门");
            return Collections.singletonList(address);
        }
    }

    /** Starts the app, lets the LocationManager give a fix at LAT, LNG if asked, then opens navigation. */
    private void openNavi(boolean fix) throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        if (fix) {
            Location location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(LAT);
            location.setLongitude(LNG);
            location.setTime(System.currentTimeMillis());
            LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
            // At most 100 rounds of 50 ms, about 5 s: each round gives the fix, lets the locator's
            // thread run and then idles the main looper, stopping once the geocoded name appears
            // in NaviConfig.
            for (int i = 0; i < 100 && NaviConfig.myPoiName.isEmpty(); i++) {
                shadowOf(manager).simulateLocation(location);
                Thread.sleep(50);
                idle();
            }
            assertEquals("天安门", NaviConfig.myPoiName);
        }
        activity.findViewById(R.id.naviBtn).performClick();
        idle();
        // naviBtn must put NaviFragment on top of the navigation stack, which every helper below
        // reads from.
        assertTrue(top() instanceof NaviFragment);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static BaseFragment top() {
        return NaviFragmentManager.getInstance().getTopFragment();
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T view(int id) {
        // The cast is unchecked; a wrong target type fails with ClassCastException where the
        // result is assigned.
        return (T) top().getView().findViewById(id);
    }

    private static void click(int id) {
        view(id).performClick();
        idle();
    }

    private static void type(String text) {
        ((EditText) view(R.id.edittext)).setText(text);
        idle();
    }

    private static void pick(ListView list, int position) {
        // The row view is built from the adapter because Robolectric lays out no list rows;
        // position is passed as the item id too.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    private static String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** Opens or closes the screens asked for, as the next frame does, before any answer queued on the main looper. */
    private void frame() {
        // Runs the pending child fragment transactions at once, without running main looper tasks,
        // so a screen is opened or closed before any queued answer can reach it.
        activity.getFragmentManager().findFragmentById(R.id.fragment_container).getChildFragmentManager().executePendingTransactions();
    }

    private static Object field(Object object, String name) throws Exception {
        // Only the object's own class is searched, not its superclasses; a field declared higher
        // up throws NoSuchFieldException.
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    @Test
    public void mapOpensOnTheFixAndZooms() throws Exception {
        openNavi(true);
        AMap map = this.<TextureMapView>view(R.id.mAmapView).getMap();
        assertEquals(LAT, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(LNG, map.getCameraPosition().target.longitude, 1e-9);
        // Zoom 16 shows a 200 m scale bar; one press of btn_add gives zoom 17 and 100 m.
        assertEquals(16, map.getCameraPosition().zoom, 0);
        assertEquals("200米", text(R.id.tv_scale));
        click(R.id.btn_add);
        assertEquals(17, map.getCameraPosition().zoom, 0);
        assertEquals("100米", text(R.id.tv_scale));
        click(R.id.btn_returnMylocation);
        assertEquals("天安门", text(R.id.tv_detail));
    }

    @Test
    public void aNumberTooLongForTheMapFieldKeepsTheLastOne() throws Exception {
        openNavi(false);
        ((EditText) view(R.id.edit_text)).setText("80");
        ((EditText) view(R.id.edit_text)).setText("99999999999");
        assertEquals(80, NaviConfig.dingwei);
    }

    @Test
    public void refusedLocationNoFixAndALostNetworkAreToasted() throws Exception {
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        // Clearing every flag leaves each declared permission not granted, so the app asks and the
        // test can refuse.
        Arrays.fill(info.requestedPermissionsFlags, 0);
        openNavi(false);
        activity.onRequestPermissionsResult(Constant.REQUEST_PERMISSION_GPS, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        assertEquals("User refused to locate privileges.", ShadowToast.getTextOfLatestToast());
        NaviConfig.myLatitude = 0; // another test's locator may still be giving its fix
        // With latitude 0 the search screen is refused with the no-fix toast and NaviFragment
        // stays on top.
        click(R.id.rl_search);
        assertEquals("定位失败，请稍候再试", ShadowToast.getTextOfLatestToast());
        assertTrue(top() instanceof NaviFragment);
        // A null active network followed by the connectivity broadcast must produce the
        // network-failure toast.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals("网络请求失败，请检查您的网络设置。", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void typedTextGivesTipsAndAPickedTipIsKeptAndGuidedTo() throws Exception {
        openNavi(true);
        click(R.id.rl_search);
        type("烤鸭");
        ListView tips = view(R.id.auto_listview);
        assertEquals(View.VISIBLE, tips.getVisibility());
        // Three tips for the typed text; picking the first opens guidance and stores it as the
        // first history entry.
        assertEquals(3, tips.getAdapter().getCount());
        pick(tips, 0);
        assertTrue(top() instanceof GPSGuideFragment);
        HistoryBean saved = HistoryDaoOpe.queryAll(activity).get(0);
        assertEquals("南池子烤鸭店", saved.getName());
        assertEquals(39.9118, saved.getLatitude(), 1e-9);
    }

    @Test
    public void categorySearchListsTenNumberedResultsAndPullsUpToPage2() throws Exception {
        openNavi(true);
        click(R.id.rl_search);
        click(R.id.rl_food);
        assertTrue(top() instanceof SearchResultFragment);
        PullToRefreshListView results = view(R.id.search_listview);
        ListView list = results.getRefreshableView();
        // The adapter counts two rows more than there are results, so 10 results give a count of
        // 12.
        assertEquals(10, list.getAdapter().getCount() - 2);
        List<?> markers = (List<?>) field(this.<TextureMapView>view(R.id.mAmapMapView).getMap(), "markers");
        assertEquals(10, markers.size());
        // Markers are numbered to match the list: the first uses the blue 1 icon, the tenth the
        // red 10 icon.
        assertEquals(R.mipmap.position_map_icon_blue_1, field(field(markers.get(0), "icon"), "resId"));
        assertEquals(R.mipmap.position_map_icon_red_10, field(field(markers.get(9), "icon"), "resId"));
        // Position 10 of the adapter holds the tenth result, so its number label reads "10".
        View row = list.getAdapter().getView(10, null, list);
        assertEquals("10", ((TextView) row.findViewById(R.id.numberTV)).getText().toString());

        // Scrolling to the last rows and a 100 ms idle put the list at its end, where a drag from
        // y 200 up to y 100 pulls up for the next page.
        list.setSelection(list.getCount() - 2);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        long t = SystemClock.uptimeMillis();
        results.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
        results.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 100, 0));
        results.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 100, 0));
        idle();
        // Page 2 holds 3 results, and the marker list, read as the same object as before, now
        // holds those 3 in place of the first 10.
        assertEquals(3, list.getAdapter().getCount() - 2);
        assertEquals(3, markers.size());
    }

    @Test
    public void nearbyPagesKeepTheFirstPagesBound() throws Exception {
        openNavi(false);
        // Set before the search click so the screen does not refuse with the no-fix toast.
        NaviConfig.myLatitude = 39.97;
        click(R.id.rl_search);
        // 6.8 km north of LAT, LNG: 13 美食 places lie within 10 km of it, 2 within 5 km. Set right
        // before each search, as another test's locator may still be giving its fix.
        NaviConfig.myLatitude = 39.97;
        NaviConfig.myLongitude = 116.40;
        view(R.id.rl_food).performClick();
        // frame opens the results screen before idle delivers the search answer to it.
        frame();
        idle();
        PullToRefreshListView results = view(R.id.search_listview);
        ListView list = results.getRefreshableView();
        assertEquals(10, list.getAdapter().getCount() - 2);
        list.setSelection(list.getCount() - 2);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        NaviConfig.myLatitude = 39.97;
        NaviConfig.myLongitude = 116.40;
        long t = SystemClock.uptimeMillis();
        results.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
        results.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 100, 0));
        results.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 100, 0));
        idle();
        // 3 = 13 - 10 results on page 2 shows that the pull-up page used the same 10 km bound as
        // page 1; a 5 km bound would give fewer.
        assertEquals(3, list.getAdapter().getCount() - 2);
    }

    @Test
    public void moreNearbyKeywordOpensItsResults() throws Exception {
        openNavi(true);
        click(R.id.rl_nearby);
        assertTrue(top() instanceof MoreNearbyFragment);
        ListView categories = view(R.id.ll_morenearby);
        // Eight category rows; the fifth keyword of the first row is "医院", and tapping it opens a
        // result list with one result.
        assertEquals(8, categories.getAdapter().getCount());
        ViewGroup keywords = categories.getAdapter().getView(0, null, categories).findViewById(R.id.gl_keywords);
        assertEquals("医院", ((TextView) keywords.getChildAt(4)).getText().toString());
        keywords.getChildAt(4).performClick();
        idle();
        assertTrue(top() instanceof SearchResultFragment);
        ListView list = this.<PullToRefreshListView>view(R.id.search_listview).getRefreshableView();
        assertEquals(1, list.getAdapter().getCount() - 2);
    }

    @Test
    public void homeSetFromATipIsSavedAndShownBySearch() throws Exception {
        openNavi(true);
        click(R.id.rl_search);
        // With no home saved, the home row shows the set-up prompt "去设置" and tapping it opens
        // SetHomeOrCompanyFragment.
        assertEquals("去设置", text(R.id.tv_homeaddress));
        click(R.id.rl_home);
        assertTrue(top() instanceof SetHomeOrCompanyFragment);
        type("故宫");
        pick(view(R.id.auto_listview), 0);
        assertTrue(top() instanceof SearchFragment);
        assertEquals("景山前街4号", text(R.id.tv_homeaddress));
        // The picked tip's address is shown on the search screen and also stored under ADDRESS in
        // the HOME preferences.
        assertEquals("景山前街4号", activity.getSharedPreferences("HOME", 0).getString("ADDRESS", ""));
    }

    @Test
    public void guidanceRoutesKeepsAChangedPreferenceAndAsksBeforeLeaving() throws Exception {
        // With a home already saved, rl_home opens guidance directly instead of the set-home
        // screen.
        HomeAndCompanySave.save_home(RuntimeEnvironment.getApplication(), "天坛公园", "天坛东里甲1号", "39.8822", "116.4066");
        openNavi(true);
        click(R.id.rl_search);
        click(R.id.rl_home);
        assertTrue(top() instanceof GPSGuideFragment);
        assertEquals("3.0公里", text(R.id.tv_distance));
        assertEquals("1分钟", text(R.id.tv_time));

        // Choosing a route preference and pressing back closes the settings panel and
        // recalculates; the progress dialog it showed is already dismissed, and the choice is
        // still selected when settings reopen.
        click(R.id.btn_setting);
        click(R.id.rl_gsyx);
        activity.onBackPressed();
        idle();
        assertEquals(View.GONE, view(R.id.ll_setting).getVisibility());
        Dialog progress = ShadowDialog.getLatestDialog();
        assertEquals("算路中，请稍后... ", shadowOf((ProgressDialog) progress).getMessage());
        assertFalse(progress.isShowing());
        click(R.id.btn_setting);
        assertTrue(view(R.id.rl_gsyx).isSelected());
        activity.onBackPressed();

        // The first back above closed settings; this one opens the exit dialog, and confirming it
        // returns to the map.
        activity.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertEquals("退出导航吗？", ((TextView) exit.findViewById(R.id.tv_title)).getText().toString());
        exit.findViewById(R.id.btn_positive).performClick();
        idle();
        assertTrue(top() instanceof NaviFragment);
    }

    @Test
    public void guidanceAppliesSavedPreferencesAndNoVoiceAndEndsAFailedRefresh() throws Exception {
        // Saved before guidance opens, so the matching preference row rl_bmsf must already be
        // selected.
        MSharePreferenceUtil.getInstance().putBoolean(RuntimeEnvironment.getApplication(), "iscost", true);
        HomeAndCompanySave.save_home(RuntimeEnvironment.getApplication(), "天坛公园", "天坛东里甲1号", "39.8822", "116.4066");
        openNavi(true);
        click(R.id.rl_search);
        click(R.id.rl_home);
        // The navigation object is captured here and read again after the later changes.
        Object navi = field(top(), "mAMapNavi");
        click(R.id.btn_setting);
        assertTrue(view(R.id.rl_bmsf).isSelected());
        click(R.id.btn_novoice);
        assertFalse((Boolean) field(navi, "innerVoice"));
        click(R.id.rl_dbyd);
        activity.onBackPressed();
        idle();
        // 1 | 4 | 16 = 21 is the strategy value after the saved preference and rl_dbyd are
        // combined, and refresh must keep it.
        assertEquals(1 | 4 | 16, field(navi, "strategy")); // congestion, no tolls, several routes
        click(R.id.btn_refresh);
        assertEquals(1 | 4 | 16, field(navi, "strategy"));
        // With no network, refresh toasts the network message and leaves no progress dialog
        // showing.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(R.id.btn_refresh);
        assertEquals("请检查网络后重试", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void answersArrivingAfterTheirScreenIsClosedAreDropped() throws Exception {
        HomeAndCompanySave.save_home(RuntimeEnvironment.getApplication(), "天坛公园", "天坛东里甲1号", "39.8822", "116.4066");
        openNavi(true);
        click(R.id.rl_search);
        click(R.id.rl_company);
        assertTrue(top() instanceof SetHomeOrCompanyFragment);
        ((EditText) view(R.id.edittext)).setText("故宫"); // tips asked, back before they come
        activity.onBackPressed();
        frame();
        idle();
        assertTrue(top() instanceof SearchFragment);
        view(R.id.rl_scene).performClick(); // results asked, back before they come
        frame();
        activity.onBackPressed();
        frame();
        idle();
        assertTrue(top() instanceof SearchFragment);
        view(R.id.rl_home).performClick(); // guidance left just after its first update
        frame();
        // Main looper tasks run one at a time, at most 100, until the first distance update shows,
        // so back is pressed just after it.
        for (int i = 0; i < 100 && !"3.0公里".equals(text(R.id.tv_distance)); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        frame();
        idle();
        assertTrue(top() instanceof NaviFragment);
        click(R.id.rl_search);
        ((EditText) view(R.id.edittext)).setText("烤鸭"); // tips asked, back before they come
        activity.onBackPressed();
        frame();
        idle();
        assertTrue(top() instanceof NaviFragment);
    }

    @Test
    public void backKeyWalksBackToTheMap() throws Exception {
        openNavi(true);
        click(R.id.rl_search);
        click(R.id.rl_scene);
        assertTrue(top() instanceof SearchResultFragment);
        activity.onBackPressed();
        idle();
        assertTrue(top() instanceof SearchFragment);
        assertFalse(top().isHidden());
        activity.onBackPressed();
        idle();
        assertTrue(top() instanceof NaviFragment);
        // Back on the map screen itself finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}

/*
 * Tests the settings screen and the screens it opens: the choice screen for light and resolution,
 * the headset-dependent devocal switch, version comparison, the about, help and product web pages,
 * feedback upload and the sign-in flows. One MockWebServer is started in a static block. It
 * answers .png paths with a small image and every other path with feedbackAnswer, and its URLs are
 * published in two system properties that the page assertions expect back. Screens are chained by
 * taking the next started intent and building that activity, and results are fed back with
 * receiveResult. After each test the sign-in state is cleared and the login singletons are
 * dropped.
 */
package com.torbelio.voice.mobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.accountkit.AccountKit;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.solvifen.RecordConstants;
import com.solvifen.solo.R;
import com.solvifen.swiss.util.SwissUtils;
import com.torbelio.library.media2.AudioParamHelper;
import com.torbelio.voice.mobile.audio.PrefUtils;
import com.torbelio.voice.mobile.common.AppConstants;
import com.torbelio.voice.mobile.login.LoginCache;
import com.torbelio.voice.mobile.login.SocialLoginManager;
import com.torbelio.voice.mobile.login.UserInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/** Settings, about, help, feedback and sign-in, reached from the record screen's settings row. */
@RunWith(RobolectricTestRunner.class)
public class ActSettingTest {
    /** The app's own server: feedback answers the envelope's success, pictures are small PNGs. */
    private static final MockWebServer server = new MockWebServer();
    /**
     * volatile because the server's dispatcher reads it on its own thread while the test thread
     * switches it between a refusal and a success.
     */
    private static volatile String feedbackAnswer = "{\"code\":0,\"result\":\"ok\"}";

    static {
        try {
            byte[] png = png();
            server.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    // Routing is by path suffix alone, so any .png request from any test gets the
                    // image.
                    return request.getPath().endsWith(".png")
                            ? new MockResponse().setBody(new Buffer().write(png))
                            : new MockResponse().setBody(feedbackAnswer);
                }
            });
            server.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // Set during class loading, before any screen in these tests starts.
        System.setProperty("solo.server.url", server.url("/").toString());
        System.setProperty("solo.server.url.backup", server.url("/en/").toString());
    }

    static byte[] png() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // An 8×8 RGB image, all black since a new BufferedImage's pixels are zero, encoded as PNG.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    @After
    public void signedOutEverywhere() {
        // restart() drops the login singletons, and the SDK accounts and current token are
        // cleared, so the next test starts signed out.
        restart();
        FacebookSdk.setAccount(null, null, null, null, null);
        GoogleSignIn.setAccount(null, null, null, null);
        AccessToken.setCurrentAccessToken(null);
        AccountKit.logOut();
    }

    /**
     * Up to 500 rounds, each advancing the looper clock 10 ms and sleeping 10 ms of real time,
     * about five seconds in all; a last idle runs what is left before the condition must hold.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            // Picasso batches its results on its own looper after a delay of the shared clock.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    private static String str(int res) {
        return RuntimeEnvironment.getApplication().getString(res);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The next screen the activity opened, after checking its class. */
    private static Intent next(Activity from, Class<?> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Runs the screen the caller started for a result and hands its result back to the caller. */
    private static void answer(Activity caller, ShadowActivity.IntentForResult started) throws ClassNotFoundException {
        // The class is loaded from the intent's component name, so any screen started for a result
        // can be run this way; the code and intent handed back are whatever the screen set during
        // setup.
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(started.intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(cls, started.intent).setup().get();
        shadowOf(caller).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** The settings screen as the record screen opens it. */
    private static ActivityController<ActSetting> settings() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActSetting.class);
        return Robolectric.buildActivity(ActSetting.class, intent).setup();
    }

    /**
     * Broadcasts ACTION_MODIFY_DEVICE with a device name, limited to this package, and runs the
     * main looper so receivers handle it; after this the device-only rows act instead of asking to
     * connect.
     */
    private static void deviceNamed(String name) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(RecordConstants.ActionNames.ACTION_MODIFY_DEVICE)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra(RecordConstants.ExtraKeys.DEVICE_NAME_KEY, name));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** LED light and resolution: ActChoice preselects the stored level, saves the choice, settings show it back. */
    @Test
    public void lightAndResolutionChosenThroughActChoice() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Settings are reached as a user would reach them, from the record screen's top button.
        RecordActivity record = Robolectric.buildActivity(RecordActivity.class).setup().get();
        record.findViewById(R.id.fl_record_top_me).performClick();
        ActivityController<ActSetting> controller = Robolectric.buildActivity(ActSetting.class, next(record, ActSetting.class)).setup();
        ActSetting setting = controller.get();
        assertEquals(str(R.string.str_light_twinkle), text(setting, R.id.tv_light_state));
        // A fresh install: the row shows the default the chooser preselects below.
        assertEquals(str(R.string.str_resolution_mid), text(setting, R.id.tv_resolution_state));
        setting.findViewById(R.id.ll_light).performClick();
        // With no device connected, the light row only toasts the connect tip and starts nothing.
        assertEquals(str(R.string.tip_connect_device), ActWorksTest.toastText());
        assertNull(shadowOf(setting).getNextStartedActivity());

        deviceNamed("Sabine SOLO");
        // Each row holds the row to tap, the label showing its state and the string expected after
        // the choice; light picks the second button and resolution the third.
        int[][] rows = {{R.id.ll_light, R.id.tv_light_state, R.string.str_light_breathing},
                {R.id.ll_resolution, R.id.tv_resolution_state, R.string.str_resolution_low}};
        int[] buttons = {R.id.btn_second, R.id.btn_third};
        for (int i = 0; i < 2; i++) {
            setting.findViewById(rows[i][0]).performClick();
            Intent intent = next(setting, ActChoice.class);
            ActChoice choice = Robolectric.buildActivity(ActChoice.class, intent).setup().get();
            RadioGroup group = choice.findViewById(R.id.radio_group);
            // Preselection reflects the stored defaults: light on the first button, resolution on
            // the second.
            assertEquals(i == 0 ? R.id.btn_first : R.id.btn_second, group.getCheckedRadioButtonId());
            group.check(buttons[i]);
            choice.findViewById(R.id.finish).performClick();
            assertTrue(choice.isFinishing());
            // The label changes only after a pause and resume, when settings show the stored
            // values again.
            controller.pause().resume();
            assertEquals(str(rows[i][2]), text(setting, rows[i][1]));
        }
        // The second button was saved as 1 and the third as 2; the light level is also copied into
        // AudioParamHelper.lightState.
        assertEquals(1, PrefUtils.getInt("key_light_state", -1));
        assertEquals(1, AudioParamHelper.lightState);
        assertEquals(2, PrefUtils.getInt("key_resolution", -1));
    }

    /**
     * No headset: the version row shows the empty status's "0" and the up-to-date tip, the devocal
     * switch stays off; with a headset the switch sets the auto devocal type and its preference.
     */
    @Test
    public void versionAndAutoDevocalSwitch() {
        ActSetting setting = settings().get();
        assertEquals("V 0", text(setting, R.id.tv_vision));
        assertEquals(str(R.string.str_version_info_tip), text(setting, R.id.tv_has_new));
        View shade = setting.findViewById(R.id.swb_shade);
        shade.performClick();
        assertEquals(str(R.string.tip_connect_device), ActWorksTest.toastText());
        // Without a device the click is refused with a toast and the switch stays unchecked.
        assertFalse(((android.widget.CompoundButton) shade).isChecked());

        deviceNamed("Sabine SOLO");
        ((android.widget.CompoundButton) shade).setChecked(true);
        assertEquals(str(R.string.str_tip_snp_open), ActWorksTest.toastText());
        shade.performClick();
        assertEquals(str(R.string.str_tip_snp_close), ActWorksTest.toastText());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(setting).getBoolean(AudioParamHelper.DEVOCAL_AUTO_KEY, true));
        // The next settings screen shows the stored choice.
        assertFalse(((android.widget.CompoundButton) settings().get().findViewById(R.id.swb_shade)).isChecked());
    }

    /** The new-version hint's rule: numeric parts compared in order; an empty or differently shaped version is no newer. */
    @Test
    public void firmwareVersionsCompareByNumber() {
        // Parts compare as numbers, so 10 beats 9; against a shorter "0" or an empty string the
        // result is 0, not greater.
        assertEquals(1, SwissUtils.compareVersions("0.4.10", "0.4.9"));
        // The app's known firmware version is older than 0.5.0.
        assertEquals(-1, SwissUtils.compareVersions(AppConstants.DeviceVersion.firmwareVersion, "0.5.0"));
        assertEquals(0, SwissUtils.compareVersions("0.4.10", "0.4.10"));
        assertEquals(0, SwissUtils.compareVersions("0.4.10", "0"));
        assertEquals(0, SwissUtils.compareVersions("0.4.10", ""));
    }

    /** About us: the app's version, the agreement by language; help and the product page as web pages. */
    @Test
    public void aboutHelpAndProductPages() {
        ActSetting setting = settings().get();
        setting.findViewById(R.id.ll_about_us).performClick();
        ActAboutUs about = Robolectric.buildActivity(ActAboutUs.class, next(setting, ActAboutUs.class)).setup().get();
        assertEquals("V1.0", text(about, R.id.tv_vision));
        // No update is known: a tap on the version row downloads nothing.
        about.findViewById(R.id.ll_version).performClick();
        assertNull(shadowOf(about).getNextStartedActivity());
        about.findViewById(R.id.user_agreement).performClick();
        // In the default locale the agreement opens the backup server address; with Locale.CHINA
        // set it opens the main server root.
        assertEquals(AppConstants.SERVER_URL_BACKUP, next(about, ActCommentWeb.class).getStringExtra("key_url"));
        about.getResources().getConfiguration().setLocale(java.util.Locale.CHINA);
        about.findViewById(R.id.user_agreement).performClick();
        Intent agreement = next(about, ActCommentWeb.class);
        assertEquals(server.url("/").toString(), agreement.getStringExtra("key_url"));
        ActCommentWeb web = Robolectric.buildActivity(ActCommentWeb.class, agreement).setup().get();
        assertEquals(AppConstants.SERVER_URL, shadowOf(web.webView).getLastLoadedUrl());

        setting.findViewById(R.id.ll_use_help).performClick();
        ActHelpePage help = Robolectric.buildActivity(ActHelpePage.class, next(setting, ActHelpePage.class)).setup().get();
        // Help loads the /help page of the server published in the system property.
        assertEquals(server.url("/help").toString(), shadowOf(help.webView).getLastLoadedUrl());

        setting.findViewById(R.id.ll_product).performClick();
        web = Robolectric.buildActivity(ActCommentWeb.class, next(setting, ActCommentWeb.class)).setup().get();
        assertEquals("https://shop.example/index.htm", shadowOf(web.webView).getLastLoadedUrl());
    }

    /** Feedback: an empty text is refused; a text and two chosen pictures reach the server, then the screen closes. */
    @Test
    public void feedbackSendsTextAndPictures() throws Exception {
        ActSetting setting = settings().get();
        setting.findViewById(R.id.ll_feedback).performClick();
        ActFeedBack feedback = Robolectric.buildActivity(ActFeedBack.class, next(setting, ActFeedBack.class)).setup().get();
        feedback.findViewById(R.id.pll_right).performClick();
        // Sending with an empty text only toasts that it cannot be empty.
        assertEquals(str(R.string.str_cannot_be_null), ActWorksTest.toastText());

        File[] pictures = {new File(feedback.getCacheDir(), "a.png"), new File(feedback.getCacheDir(), "b.png")};
        for (File f : pictures) {
            java.nio.file.Files.write(f.toPath(), png());
        }
        GridView grid = feedback.findViewById(R.id.gv_images);
        // The first grid cell's click starts the image selector for a result.
        grid.getAdapter().getView(0, null, grid).performClick();
        ShadowActivity.IntentForResult selector = shadowOf(feedback).getNextStartedActivityForResult();
        assertEquals(ActFeedBack.REQUEST_IMAGES, selector.requestCode);
        Activity picker = Robolectric.buildActivity(me.nereo.selector.SelectorActivity.class, selector.intent).setup().get();
        // The selector in turn asks the system for content with ACTION_GET_CONTENT; the two picked
        // files come back as ClipData items.
        Intent system = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, system.getAction());
        Intent picked = new Intent();
        picked.setClipData(new ClipData("images", new String[]{"image/png"}, new ClipData.Item(Uri.fromFile(pictures[0]))));
        picked.getClipData().addItem(new ClipData.Item(Uri.fromFile(pictures[1])));
        shadowOf(picker).receiveResult(system, Activity.RESULT_OK, picked);
        // The selector's result is relayed to feedback by hand; the grid then holds three cells,
        // the two pictures plus one more.
        shadowOf(feedback).receiveResult(selector.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(3, grid.getAdapter().getCount());

        ((TextView) feedback.findViewById(R.id.et_feedback)).setText(" Echo too long ");
        // A refusal (a code other than 0) is told and the screen stays for another try.
        feedbackAnswer = "{\"code\":3}";
        // The text has spaces at both ends, which the form bodies checked below no longer carry.
        feedback.findViewById(R.id.pll_right).performClick();
        waitFor(() -> str(R.string.str_feedback_fail).equals(ActWorksTest.toastText()));
        assertFalse(feedback.isFinishing());
        feedbackAnswer = "{\"code\":0,\"result\":\"ok\"}";
        feedback.findViewById(R.id.pll_right).performClick();
        // Finishing marks success; waitFor keeps the clock and looper moving while the upload
        // runs.
        waitFor(feedback::isFinishing);
        assertEquals(str(R.string.str_feedback_success), ActWorksTest.toastText());
        // Pictures other tests asked for are passed over; an empty text sent would come first.
        RecordedRequest text = server.takeRequest();
        while (text.getPath().endsWith(".png")) {
            text = server.takeRequest();
        }
        assertEquals("/feedback", text.getPath());
        // Each press sent the text as a form, first the refused try and then the accepted one,
        // both trimmed and with spaces encoded as %20.
        assertEquals("content=Echo%20too%20long", text.getBody().readUtf8());
        assertEquals("content=Echo%20too%20long", server.takeRequest().getBody().readUtf8());
        // Then comes one multipart upload per picture in the chosen order, naming the file in a
        // fileName field and as file_data's filename.
        for (File f : pictures) {
            String body = server.takeRequest().getBody().readUtf8();
            assertTrue(body.contains("name=\"fileName\"\r\n") && body.contains(f.getName()));
            assertTrue(body.contains("name=\"file_data\"; filename=\"" + f.getName() + "\""));
        }
    }

    /** Signs in on the login screen the settings open; returns the user handed back, or null when none is. */
    private static UserInfo signIn(ActivityController<ActSetting> controller, int button) throws Exception {
        ActSetting setting = controller.get();
        setting.findViewById(R.id.ll_login).performClick();
        ShadowActivity.IntentForResult started = shadowOf(setting).getNextStartedActivityForResult();
        assertEquals(ActLogin.REQUEST_LOGIN, started.requestCode);
        ActivityController<ActLogin> loginController = Robolectric.buildActivity(ActLogin.class, started.intent).setup();
        ActLogin login = loginController.get();
        login.findViewById(button).performClick();
        // The login screen is paused while the provider's screen runs and its result is handed
        // back, then resumed; up to 100 rounds of idling and 10 ms sleeps wait for it to finish.
        loginController.pause();
        answer(login, shadowOf(login).getNextStartedActivityForResult());
        loginController.resume();
        for (int i = 0; i < 100 && !login.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A login screen still open means the flow ended without a user, so there is no result to
        // hand back.
        if (!login.isFinishing()) {
            return null;
        }
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        Intent result = shadowOf(login).getResultIntent();
        // No picture of a user signed out before is handed on: the screens load this user's picture URL.
        assertNull(result.getParcelableExtra(ActLogin.EXTRA_AVATAR));
        shadowOf(setting).receiveResult(started.intent, Activity.RESULT_OK, result);
        return (UserInfo) result.getSerializableExtra(ActLogin.EXTRA_USER);
    }

    /**
     * The confirm dialog is used twice: its second item keeps the user signed in, then its first
     * item signs out with a toast and shows the login row again.
     */
    private static void signOut(ActSetting setting) {
        setting.findViewById(R.id.ll_signout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.item_second).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, setting.findViewById(R.id.ll_user_info).getVisibility());
        setting.findViewById(R.id.ll_signout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.item_first).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(str(R.string.str_signout_success), ActWorksTest.toastText());
        assertEquals(View.VISIBLE, setting.findViewById(R.id.ll_login).getVisibility());
    }

    /** The app starting again: the sign-in manager and its cache are made anew. */
    private static void restart() {
        // Clearing the static instance fields makes the next access build new objects, so the next
        // settings screen must recover the user from what was saved.
        ReflectionHelpers.setStaticField(SocialLoginManager.class, "instance", null);
        ReflectionHelpers.setStaticField(LoginCache.class, "instance", null);
    }

    /**
     * Facebook, Google, email and phone, each with an account on the stand-in: the settings show the
     * name and picture, the next start is still signed in, sign-out ends it; the next way signs in
     * in that same run.
     */
    @Test
    public void signInEachWayStaysSignedInUntilSignOut() throws Exception {
        String picture = server.url("/ann.png").toString();
        FacebookSdk.setAccount("fb-7", "Ann Lee", "ann@example.org", "+15550100", picture);
        GoogleSignIn.setAccount("g-9", "Bo Chen", "bo@example.org", picture);
        // The login cache's file; it must exist after a sign-in with a picture and be gone after
        // sign-out.
        File cache = new File(RuntimeEnvironment.getApplication().getCacheDir(), "login_cache/key_user_info_cache");
        // Email and phone sign-ins show the account id as nickname, while the Facebook button and
        // Google show the account's display name.
        Object[][] ways = {{R.id.fb_login_button, "Ann Lee"}, {R.id.gmail_login, "Bo Chen"},
                {R.id.fb_login_email, "fb-7"}, {R.id.fb_login_phone, "fb-7"}};
        for (Object[] way : ways) {
            ActivityController<ActSetting> controller = settings();
            ActSetting setting = controller.get();
            assertEquals(View.VISIBLE, setting.findViewById(R.id.ll_login).getVisibility());
            UserInfo user = signIn(controller, (Integer) way[0]);
            assertEquals(way[1], user.getNickName());
            assertEquals(way[1], text(setting, R.id.user_nikename));
            assertEquals(View.VISIBLE, setting.findViewById(R.id.ll_user_info).getVisibility());
            ImageView avatar = setting.findViewById(R.id.user_avatar);
            // Only these two ways wait for the avatar to load and the cache file to be written.
            if (way[0].equals(R.id.fb_login_button) || way[0].equals(R.id.gmail_login)) {
                waitFor(() -> avatar.getDrawable() != null && cache.exists());
            }

            restart();
            ActSetting again = settings().get();
            // A fresh settings screen after the singletons were dropped still shows the user, so
            // the sign-in survived a restart.
            waitFor(() -> again.findViewById(R.id.ll_user_info).getVisibility() == View.VISIBLE);
            assertEquals(way[1], text(again, R.id.user_nikename));
            assertNotNull(((ImageView) again.findViewById(R.id.user_avatar)).getDrawable());
            signOut(again);
            // Signing out deletes the cache file, so the next way starts signed out, as the first
            // check in the loop requires.
            assertFalse(cache.exists());
        }
    }

    /** With no account each way ends in the code's cancel path: the login screen stays, settings stay signed out. */
    @Test
    public void signInWithNoAccountHandsNothingBack() throws Exception {
        for (int button : new int[]{R.id.fb_login_button, R.id.fb_login_email, R.id.fb_login_phone, R.id.gmail_login}) {
            ActivityController<ActSetting> controller = settings();
            // signIn returns null when the login screen did not finish; after a pause and resume,
            // settings still show the login row.
            assertNull(signIn(controller, button));
            controller.pause().resume();
            assertEquals(View.VISIBLE, controller.get().findViewById(R.id.ll_login).getVisibility());
        }
    }

    /** A Graph answer without a picture still signs the user in, with no picture. */
    @Test
    public void userWithoutPictureParses() throws Exception {
        UserInfo user = new UserInfo();
        // The JSON has no picture field; parsing still sets the name and leaves the image URL
        // empty.
        user.parseJson(new JSONObject("{\"id\":\"fb-7\",\"name\":\"Ann Lee\"}"));
        assertEquals("Ann Lee", user.getNickName());
        assertEquals("", user.getImageUrl());
    }
}

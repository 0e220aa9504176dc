/*
 * Robolectric tests cover the personal settings screen and run with native graphics, so JPEGs
 * decode and drawables draw real pixels. Before each test, openProfile registers an account,
 * grants location, camera and storage, creates a MAIN_LINE vehicle, reaches MainActivity, opens
 * the mine tab and taps the avatar. Each test then takes the PersonageSettingsActivity with
 * App.next. Edits go through ModificationActivity via change, which returns a new profile activity
 * the caller must use from then on. Server state is read back by logging in again and matching the
 * JSON reply, and the camera, album and crop requests are answered by writing JPEGs where their
 * intents point.
 */
package com.melmera.speed.management;

import android.Manifest;
import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmera.speed.management.utils.FastBlurUtil;
import com.melmera.speed.management.utils.MD5Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.vehicle.Vehicle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Profile jobs from the app's start; the camera, album and crop are answered as those apps would. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {
    private String login;
    private MainActivity main;

    /** Logs in, opens the "mine" tab and taps the avatar: the profile opens. */
    @Before
    public void openProfile() throws Exception {
        login = "profile" + System.nanoTime() + "@example.com";
        App.account(login, "secret");
        // These permissions are granted up front, so the camera and album paths are not held up by
        // permission requests.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The Vehicle is built only for what its construction does; the reference is not kept.
        new Vehicle(Vehicle.MAIN_LINE);
        main = App.toMain(login, "secret");
        main.findViewById(R.id.my_information).performClick();
        // The avatar view appears only once the tab is inflated, so the test waits before clicking
        // it.
        App.waitFor(() -> main.findViewById(R.id.electric_quantity) != null);
        main.findViewById(R.id.electric_quantity).performClick();
    }

    @Test
    public void viewAndChangeNicknameAgeSex() throws Exception {
        PersonageSettingsActivity profile = App.next(PersonageSettingsActivity.class);
        // The default nickname is the login up to the "@".
        assertEquals(login.split("@")[0], text(profile, R.id.pet_name_data));
        profile = change(profile, R.id.pet_name, "Anna");
        profile = change(profile, R.id.pet_name, "Bea");
        profile = change(profile, R.id.age, "34");
        profile = change(profile, R.id.gender, R.id.gender_choice_woman);
        // The regex requires sex_ 0 for the woman choice, age_ 34 and nickname_ "Bea", in that
        // order in the server's JSON.
        assertTrue(server().matches(".*\"sex_\":0,\"age_\":34,.*\"nickname_\":\"Bea\".*"));
        assertEquals(profile.getString(R.string.sex_female), text(profile, R.id.gender_data));
        profile = change(profile, R.id.gender, R.id.gender_choice_man);
        assertTrue(server().contains("\"sex_\":1,"));
        assertEquals("Bea", text(profile, R.id.pet_name_data));
        assertEquals("34", text(profile, R.id.age_data));
        assertEquals(profile.getString(R.string.sex_male), text(profile, R.id.gender_data));
        // backToMain replays main's lifecycle, after which the main screen must show the new
        // nickname.
        backToMain();
        assertEquals("Bea", text(main, R.id.electric_quantity_name));
    }

    @Test
    public void emptyNicknameOrAgeShowsItsMessage() {
        PersonageSettingsActivity profile = App.next(PersonageSettingsActivity.class);
        for (int row : new int[]{R.id.pet_name, R.id.age}) {
            profile.findViewById(row).performClick();
            ModificationActivity edit = App.next(ModificationActivity.class);
            App.type(edit, R.id.modification, "");
            edit.findViewById(R.id.save_return).performClick();
            // The expected message depends on the row: R.string.age_unable_empty for age,
            // R.string.nickname_unable_empty for the nickname.
            assertEquals(edit.getString(row == R.id.age ? R.string.age_unable_empty : R.string.nickname_unable_empty),
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            edit.findViewById(R.id.linear_rollback).performClick();
            profile = App.next(PersonageSettingsActivity.class);
        }
    }

    @Test
    public void changeAvatarWithCameraThenAlbum() throws Exception {
        PersonageSettingsActivity profile = App.next(PersonageSettingsActivity.class);
        profile.findViewById(R.id.head_portrait).performClick();
        profile.findViewById(R.id.photograph).performClick();
        Intent camera = shadowOf(profile).getNextStartedActivityForResult().intent;
        // The camera's answer is written to the EXTRA_OUTPUT URI carried by its intent: a 200x120
        // red JPEG at quality 90.
        try (OutputStream out = profile.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            photo(Color.RED).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, new Intent());
        profile = cropAndShow(profile, Color.RED);

        profile.findViewById(R.id.head_portrait).performClick();
        profile.findViewById(R.id.dcim).performClick();
        Intent album = shadowOf(profile).getNextStartedActivityForResult().intent;
        File picked = new File(profile.getCacheDir(), "picked.jpg");
        try (OutputStream out = new FileOutputStream(picked)) {
            photo(Color.GREEN).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The album's answer carries the picked file as a file Uri in the result's data.
        shadowOf(profile).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        cropAndShow(profile, Color.GREEN);
        // meanwhile another main screen came and went, as after a rotation
        ActivityController<MainActivity> other = Robolectric.buildActivity(MainActivity.class).setup();
        other.get().findViewById(R.id.my_information).performClick();
        App.waitFor(() -> other.get().findViewById(R.id.electric_quantity) != null);
        other.pause().stop().destroy();
        backToMain();
        // Both the avatar and the iv_bg background must end up green.
        App.waitFor(() -> shows(main.findViewById(R.id.electric_quantity), Color.GREEN) && shows(main.findViewById(R.id.iv_bg), Color.GREEN));
        // the new avatar blurred at its full size (compression factor 1)
        Matcher url = Pattern.compile("\"header_img_\":\"(http://[^\"]+)\"").matcher(server());
        assertTrue(url.find());
        // Blurring at factor 1 must keep the 120x120 size of the cropped avatar.
        Bitmap full = FastBlurUtil.GetUrlBitmap(url.group(1), 1);
        assertEquals(120, full.getWidth());
        assertEquals(120, full.getHeight());
    }

    private static Bitmap photo(int colour) {
        Bitmap photo = Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888);
        photo.eraseColor(colour);
        return photo;
    }

    /** Answers the crop with a square of its input at "output"; the reopened profile shows it, the server serves it. */
    private PersonageSettingsActivity cropAndShow(PersonageSettingsActivity profile, int colour) throws Exception {
        Intent crop = shadowOf(profile).getNextStartedActivityForResult().intent;
        // The crop intent carries its destination as an "output" Uri, whose file path the cropped
        // JPEG is written to.
        File output = new File(((Uri) crop.getParcelableExtra("output")).getPath());
        try (InputStream in = profile.getContentResolver().openInputStream(crop.getData());
             OutputStream out = new FileOutputStream(output)) {
            // From the 200x120 photo, the crop takes the 120x120 square at x 40 to 160, y 0 to
            // 120, which is its centre.
            Bitmap.createBitmap(BitmapFactory.decodeStream(in), 40, 0, 120, 120).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The crop answers RESULT_OK with no data intent; the screen has to read its output file.
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, null);
        PersonageSettingsActivity shown = App.next(PersonageSettingsActivity.class);
        App.waitFor(() -> shows(shown.findViewById(R.id.ivHead), colour));
        // The avatar URL must end in icon_ followed by digits, and the bytes served there must
        // equal the cropped file byte for byte.
        Matcher url = Pattern.compile("\"header_img_\":\"(http://[^\"]+/icon_\\d+)\"").matcher(server());
        assertTrue(url.find());
        try (InputStream in = new URL(url.group(1)).openStream()) {
            assertArrayEquals(Files.readAllBytes(output.toPath()), in.readAllBytes());
        }
        return shown;
    }

    /** Whether the image view shows about this colour at its centre. */
    private static boolean shows(View view, int colour) {
        Drawable d = ((ImageView) view).getDrawable();
        if (d == null) {
            return false;
        }
        // The drawable is drawn into a 64x64 bitmap whatever its own size, and only the centre
        // pixel at 32,32 is compared.
        Bitmap shown = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, 64, 64);
        d.draw(new Canvas(shown));
        int p = shown.getPixel(32, 32);
        // The summed channel difference must stay under 60, which tolerates JPEG drift. Worked
        // through: pure red against (250,10,5) gives 5+10+5 = 20, which counts as shown.
        return Math.abs(Color.red(p) - Color.red(colour)) + Math.abs(Color.green(p) - Color.green(colour))
                + Math.abs(Color.blue(p) - Color.blue(colour)) < 60;
    }

    /** Opens the row's edit screen, types the value (or taps the choice) and waits for the profile again. */
    private static PersonageSettingsActivity change(PersonageSettingsActivity profile, int row, Object value) {
        profile.findViewById(row).performClick();
        ModificationActivity edit = App.next(ModificationActivity.class);
        // The value's type picks the path: a String is typed and saved, and an Integer is taken as
        // the id of the choice view to tap.
        if (value instanceof String) {
            App.type(edit, R.id.modification, (String) value);
            edit.findViewById(R.id.save_return).performClick();
        } else {
            edit.findViewById((Integer) value).performClick();
        }
        return App.next(PersonageSettingsActivity.class);
    }

    /** The profile screen covered the main screen and is gone again. */
    private void backToMain() {
        // Pausing, stopping, starting and resuming main through Instrumentation reproduces the
        // profile screen covering it and closing.
        Instrumentation system = new Instrumentation();
        system.callActivityOnPause(main);
        system.callActivityOnStop(main);
        system.callActivityOnStart(main);
        system.callActivityOnResume(main);
    }

    /** The user as the server has it (its login answer). */
    private String server() throws Exception {
        // The login request is sent with a null token and the MD5 of "secret", and its reply holds
        // the user's current fields.
        return App.call("POST", "account/login?login_=" + login + "&password_=" + MD5Util.encrypt("secret"), null);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}

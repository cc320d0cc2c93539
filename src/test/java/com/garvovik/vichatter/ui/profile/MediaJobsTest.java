/*
 * Drives the own-profile edit, photo and video screens against a stub server. Gallery and camera
 * requests are answered as a device would: a real PNG is written where the app will look for it,
 * then an activity result is delivered. Assertions read the server state, such as fields, file
 * bytes and remaining ids, as well as the views. The static helpers are shared with
 * ProfileJobsTest, which uses png. rows, addTile and the strip lookups find views by fixed child
 * positions, so layout changes will break them.
 */
package com.garvovik.vichatter.ui.profile;

import static com.garvovik.vichatter.Host.*;
import static com.garvovik.vichatter.ui.profile.ProfileJobsTest.strip;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.garvovik.vichatter.R;
import com.garvovik.vichatter.ui.userphoto.UserPhotoActivity;
import com.garvovik.vichatter.ui.uservideo.UserVideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import javax.imageio.ImageIO;

import stubserver.ProfileApi;
import stubserver.State;
import stubserver.StubServer;

/** J20-J23: the own profile's edit, photos and videos; the camera and gallery are answered as the device would. */
@RunWith(RobolectricTestRunner.class)
public class MediaJobsTest {

    // J20: own profile edited: name, gender, birthday, country and city, a new avatar from the gallery, then the
    // camera; native graphics decode the picked files as the start example's mode does.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void editOwnProfile() throws Exception {
        StubServer server = server();
        State.Account me = account("Ivan");
        me.countryName = "Russia";
        me.cityName = "Kazan";
        // The controller is kept so the activity can later be recreated while the camera is open.
        ActivityController<MyProfileEditActivity> c = Robolectric.buildActivity(MyProfileEditActivity.class, intent(MyProfileEditActivity.class, me)).setup();
        MyProfileEditActivity a = c.get();
        a.findViewById(R.id.btnSave).performClick(); // before the profile has arrived: ignored
        a.findViewById(R.id.btnBuyAccount).performClick();
        settle();
        Spinner country = a.findViewById(R.id.country_edit), city = a.findViewById(R.id.city_edit);
        // After the profile loads, the name and both spinners hold the account's stored values,
        // which shows the form was filled from it.
        assertEquals("Ivan Russia Kazan", text(a, R.id.name_edit) + " " + country.getSelectedItem() + " " + city.getSelectedItem());

        type(a, R.id.name_edit, "Ivan Petrov");
        ((Spinner) a.findViewById(R.id.male_edit)).setSelection(1);
        // Choosing a country fetches its cities. Once that settles, the city spinner holds two
        // entries, and position 1 becomes the saved city.
        country.setSelection(3);
        settle();
        assertEquals(2, city.getCount());
        city.setSelection(1);
        a.findViewById(R.id.age_view).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 6 is shown and stored as 7, in day, month,
        // year order.
        date.updateDate(1995, 6, 20);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("20/7/1995", text(a, R.id.age_view));
        a.findViewById(R.id.avatar).performClick(); // a cloud item with no file of its own is refused
        source(1);
        // The cursor for this uri has one row whose DATA column is null. The app therefore gets no
        // file path and shows the unknown-error toast.
        Uri cloud = Uri.parse("content://cloud/photos/1");
        RoboCursor row = new RoboCursor();
        row.setColumnNames(List.of(MediaStore.Images.Media.DATA));
        row.setResults(new Object[][]{{null}});
        shadowOf(a.getContentResolver()).setCursor(cloud, row);
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(cloud));
        assertEquals(ProfileJobsTest.getString(R.string.error_unknown), ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.avatar).performClick();
        // This green gallery pick is replaced by the camera shot that follows, so only the
        // camera's bytes are expected on the server.
        answerGallery(a, 0x00ff00);
        a.findViewById(R.id.avatar).performClick();
        byte[] avatar = answerCamera(a, 0x123456, null);
        click(a, R.id.btnSave);

        // Selecting position 1 in the gender spinner is what makes male false.
        assertEquals("Ivan Petrov Germany Munich false", me.name + " " + me.countryName + " " + me.cityName + " " + me.male);
        assertArrayEquals(new int[]{20, 7, 1995}, me.birthday);
        // The server must hold exactly the bytes the camera wrote.
        assertArrayEquals(avatar, server.file(me.picture));
        assertEquals(ProfileJobsTest.getString(R.string.action_profile_saved), ShadowToast.getTextOfLatestToast());
        // After saving, the screen starts an activity that carries the own account id as
        // profile_id.
        assertEquals(me.id, shadowOf(a).getNextStartedActivity().getLongExtra("profile_id", 0));

        a.findViewById(R.id.avatar).performClick(); // the system recreates the screen while the camera is open
        // Passing the controller delivers the result to a recreated instance, so the requested
        // output path has to outlive recreation. The save happens on that new instance, obtained
        // through c.get().
        avatar = answerCamera(a, 0x654321, c);
        settle();
        click(c.get(), R.id.btnSave);
        assertArrayEquals(avatar, server.file(me.picture));
    }

    // J21: photos added to one's own profile from the camera, then from the gallery; the files' bytes reach the server.
    @Test
    public void addPhotos() throws Exception {
        StubServer server = server();
        State.Account me = account("Shooter");
        ActivityController<ProfileActivity> c = Robolectric.buildActivity(ProfileActivity.class,
                intent(ProfileActivity.class, me).putExtra("profile_id", me.id)).setup();
        settle();
        // The first tile of the own photo strip is the add tile, which opens the photo source
        // dialog.
        addTile(c.get()).performClick();
        byte[] first = answerCamera(c.get(), 0xff0000, c); // the system recreates the profile while the camera is open
        settle();
        ProfileActivity a = c.get();
        // After the upload the profile finishes and starts a fresh ProfileActivity, and its
        // caption counts one photo.
        assertTrue(a.isFinishing());
        ProfileActivity again = (ProfileActivity) next(a);
        assertEquals("Фото (1)", text(again, R.id.photo_horizontal_name));
        addTile(again).performClick();
        byte[] second = answerGallery(again, 0x00ff00);
        settle();

        ProfileActivity shown = (ProfileActivity) next(again);
        // Three tiles: the add tile plus the two uploaded photos.
        assertEquals(3, strip(shown, R.id.photo_horizontal));
        JsonNode photos = StubServer.JSON.valueToTree(server.state.profile(me, me)).get("photos");
        // Photos are listed in upload order, so index 0 is the camera shot and index 1 the gallery
        // pick. bigThumb names the stored file whose bytes are compared.
        assertArrayEquals(first, server.file(photos.get(0).get("bigThumb").asText()));
        assertArrayEquals(second, server.file(photos.get(1).get("bigThumb").asText()));
    }

    // J22: photos: pager and strip, comments page by page, a comment added, a photo deleted.
    @Test
    public void photos() throws Exception {
        StubServer server = server();
        State.Account me = account("Owner"), fan = account("Fan");
        ProfileApi profiles = server.group(ProfileApi.class);
        File f = File.createTempFile("photo", ".png");
        String[] ids = new String[3];
        // Each round rewrites the same temp file in a different colour, so every upload carries
        // distinct bytes.
        for (int i = 0; i < 3; i++) ids[i] = profiles.addPhoto(me, png(f, i)).id();
        // Four comments go on the middle photo. Odd i comes from the fan and even i from the
        // owner, giving c1 to c4.
        for (int i = 1; i <= 4; i++) call(i % 2 == 0 ? me : fan, "comments.add", "id=" + ids[1] + "&message=c" + i);
        UserPhotoActivity a = start(UserPhotoActivity.class, intent(UserPhotoActivity.class, me)
                .putExtra("photoId", ids[1]).putExtra("profile_id", me.id).putExtra("profileNameFrom", "Owner"));
        ViewPager pager = a.findViewById(R.id.photoViewPager);
        assertEquals(3, pager.getAdapter().getCount());
        // The pager opens on the photo passed as photoId, which is the middle one of three.
        assertEquals(1, pager.getCurrentItem());
        LinearLayout strip = a.findViewById(R.id.photoPreview);
        assertEquals(3, strip.getChildCount());
        ListView comments = a.findViewById(R.id.lvCommentsToPhoto);
        // Comments are listed newest first, each as the author name and text joined by a colon.
        assertEquals("Owner: c4|Fan: c3|Owner: c2|Fan: c1", rows(comments));

        type(a, R.id.commentToPhoto, "Nice");
        click(a, R.id.ivAddCommentToPhoto);
        assertEquals("Owner: Nice|Owner: c4|Fan: c3|Owner: c2|Fan: c1", rows(comments));

        // Deleting the first strip item and confirming restarts the screen. The server then keeps
        // the second and third photos in their original order.
        strip.getChildAt(0).findViewById(R.id.ivPhotoDelete).performClick();
        confirm();
        UserPhotoActivity after = (UserPhotoActivity) next(a);
        assertEquals(2, ((LinearLayout) after.findViewById(R.id.photoPreview)).getChildCount());
        JsonNode left = StubServer.JSON.valueToTree(server.state.profile(me, me)).get("photos");
        assertEquals(ids[1] + " " + ids[2], left.get(0).get("id").asText() + " " + left.get(1).get("id").asText());
    }

    /** The device's surface: a SurfaceView's holder has one (the host's fake holder has none). */
    @Implements(SurfaceView.class)
    public static class ShadowDeviceSurfaceView extends ShadowSurfaceView {
        /**
         * The holder and its surface are created once per shadowed view, so every getHolder call
         * returns the same surface.
         */
        private final SurfaceHolder holder = new FakeSurfaceHolder() {
            private final Surface surface = new Surface(new SurfaceTexture(0));

            @Override
            public Surface getSurface() {
                return surface;
            }
        };

        @Implementation
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    // J23: videos from the profile's strip: played, commented, one deleted.
    @Test
    @Config(shadows = ShadowDeviceSurfaceView.class)
    public void videos() throws Exception {
        StubServer server = server();
        State.Account me = account("Streamer"), fan = account("Viewer");
        ProfileApi profiles = server.group(ProfileApi.class);
        // The offsets are three days (3 × 86400000 ms) and ninety minutes (90 × 60000 ms). The
        // recent one later reads as one hour ago, so partial hours are dropped.
        ProfileApi.Item old = profiles.addVideo(me, System.currentTimeMillis() - 3 * 86400000L);
        ProfileApi.Item recent = profiles.addVideo(me, System.currentTimeMillis() - 90 * 60000L);
        for (ProfileApi.Item v : new ProfileApi.Item[]{old, recent}) {
            // The media info gives each source a 60000 ms duration and a 500 ms preparation delay,
            // so ShadowMediaPlayer can prepare it.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(v.source()), new ShadowMediaPlayer.MediaInfo(60000, 500));
        }
        call(fan, "comments.add", "id=" + recent.id() + "&message=Hi");
        call(fan, "comments.add", "id=" + recent.id() + "&message=Great");
        ProfileActivity p = profile(me, me);
        HorizontalScrollView h = p.findViewById(R.id.video_horizontal);
        ((ViewGroup) ((ViewGroup) h.getChildAt(0)).getChildAt(0)).getChildAt(1).findViewById(R.id.video_img).performClick();
        UserVideoActivity a = (UserVideoActivity) next(p);
        assertEquals("1 ч. назад", text(a, R.id.userVideoTimeline));
        // The player is taken from the view's mMediaPlayer field by reflection.
        MediaPlayer player = ReflectionHelpers.getField(a.findViewById(R.id.userVideoView), "mMediaPlayer");
        assertEquals(DataSource.toDataSource(recent.source()), shadowOf(player).getDataSource());
        // tapped while preparing, with the device's answer to a call in a wrong state; it starts once prepared
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        a.findViewById(R.id.userVideoView).performClick();
        assertEquals(ShadowMediaPlayer.State.PREPARING, shadowOf(player).getState());
        // Idling one second passes the 500 ms preparation delay. The player then starts on its
        // own, which shows the earlier tap was remembered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        a.findViewById(R.id.userVideoView).performClick();
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player).getState());
        ListView comments = a.findViewById(R.id.lvCommentsToVideo);
        type(a, R.id.commentToVideo, "Thanks");
        click(a, R.id.ivAddCommentToVideo);
        // Newest first: the owner's "Thanks" comes before the two fan comments.
        assertEquals("Streamer: Thanks|Viewer: Great|Viewer: Hi", rows(comments));

        LinearLayout strip = a.findViewById(R.id.videoPreview);
        // The first strip item is the old video, so after deletion only the recent one is left on
        // the server.
        strip.getChildAt(0).findViewById(R.id.ivVideoDelete).performClick();
        confirm();
        UserVideoActivity after = (UserVideoActivity) next(a);
        assertEquals(1, ((LinearLayout) after.findViewById(R.id.videoPreview)).getChildCount());
        assertEquals(recent.id(), StubServer.JSON.valueToTree(server.state.profile(me, me)).at("/videos/0/id").asText());
    }

    /**
     * Asks the adapter for a fresh view at every position, so off-screen rows are read as well.
     * Every row view must be a TextView. Rows are joined with "|".
     */
    static String rows(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            sb.append(i == 0 ? "" : "|").append(((TextView) list.getAdapter().getView(i, null, list)).getText());
        }
        return sb.toString();
    }

    static View addTile(Activity a) {
        HorizontalScrollView h = a.findViewById(R.id.photo_horizontal);
        // The path goes from the scroll view to its child, then that child's first child, then the
        // first tile's photo_img.
        return ((ViewGroup) ((ViewGroup) h.getChildAt(0)).getChildAt(0)).getChildAt(0).findViewById(R.id.photo_img);
    }

    /** Picks the gallery in the photo source dialog; the gallery answers with a picture in the device's media store. */
    static byte[] answerGallery(Activity a, int rgb) throws Exception {
        // Row 1 must start an activity for result, and that request intent is replayed with the
        // answer.
        source(1);
        Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
        ContentValues picture = new ContentValues();
        picture.put(MediaStore.Images.Media.DISPLAY_NAME, "picked.png");
        picture.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // Inserting into the media store yields a content uri and a DATA path. The PNG is written
        // at that path, after creating its folders, so that resolving the uri finds real bytes.
        Uri picked = a.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picture);
        File f;
        try (Cursor c = a.getContentResolver().query(picked, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            c.moveToFirst();
            f = new File(c.getString(0));
        }
        f.getParentFile().mkdirs();
        byte[] bytes = png(f, rgb);
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, new Intent().setData(picked));
        return bytes;
    }

    /**
     * Picks the camera in the photo source dialog; the camera writes a picture where it was asked to. With a
     * controller, the system recreates the activity meanwhile, and the result reaches the new one.
     */
    static byte[] answerCamera(Activity a, int rgb, ActivityController<?> recreated) throws Exception {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera";
        camera.activityInfo.name = "Camera";
        // Registers an activity for ACTION_IMAGE_CAPTURE so the capture intent resolves on the
        // test package manager.
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        source(0);
        Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
        // The fake camera writes the PNG to the file named in EXTRA_OUTPUT before any result is
        // delivered.
        byte[] bytes = png(new File(((Uri) request.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), rgb);
        if (recreated != null) a = recreated.recreate().get();
        // The result carries the original request and no data intent, so the app has to find the
        // picture through the output path it asked for.
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, null);
        return bytes;
    }

    /** Chooses a row in the open photo source dialog (0 camera, 1 gallery). */
    static void source(int row) {
        // Reads the latest AlertDialog's list view and clicks a row by its position.
        ListView list = (ListView) shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getView();
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    /**
     * Writes an 8×8 RGB image with only the top-left pixel set to rgb, overwriting the file.
     * Returns the exact bytes on disk so callers can compare them with what the server stores.
     */
    static byte[] png(File file, int rgb) throws Exception {
        BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        img.setRGB(0, 0, rgb);
        ImageIO.write(img, "png", file);
        return Files.readAllBytes(file.toPath());
    }
}

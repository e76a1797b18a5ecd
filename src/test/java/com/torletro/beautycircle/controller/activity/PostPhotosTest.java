package com.torletro.beautycircle.controller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.renvivel.ycf.AppTestRunner;
import com.renvivel.ycf.R;
import com.torletro.beautycircle.BeautyCircle;
import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.model.Post;
import com.torletro.beautycircle.model.PostBase;
import com.torletro.beautycircle.model.network.NetworkFile;
import com.torletro.beautycircle.model.network.NetworkPost;
import com.torletro.beautycircle.utility.AccountManager;
import com.renvivel.utility.ImageUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import w.PfImageView;

import signin.SignInActivity;
import standin.FeedServer;
import standin.StandInServers;

/**
 * Posts with photos against the feed stand-in (standin.FeedServer): the feed draws a post's picture from the URL
 * its metadata names, and a post written with two photos and a description, by a user who signs in at submit,
 * reaches the server and shows in the feed on return.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PostPhotosTest {
    @Before
    public void mount() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void signOut() throws Exception {
        AccountManager.resetAccount(true, false, BeautyCircle.getSavedServerMode()).get();
    }

    private static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View layOut(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 320, 4000);
        return root;
    }

    /** The view of the feed's post item that shows text, or null. */
    private static View item(MainActivity feed, String text, int id) {
        ArrayList<View> found = new ArrayList<>();
        layOut(feed).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v = found.isEmpty() ? null : found.get(0); v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.findViewById(id) != null) {
                return v.findViewById(id);
            }
        }
        return null;
    }

    private static File photo(String name, int colour) throws Exception {
        File file = new File(Robolectric.buildActivity(Activity.class).setup().get().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(colour);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void feedPostsDrawTheirPictures() throws Exception {
        Bitmap green = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        NetworkFile.Attachment attachment = NetworkFile.createAttachment(green, ImageUtils.CompressSetting.PostPhoto, null, null);
        NetworkFile.UploadFileResult uploaded = NetworkFile.uploadFile(FeedServer.TOKENS[0], NetworkFile.FileType.Photo, attachment).get();
        Post post = new Post();
        post.title = "Green look";
        post.attachments = new PostBase.PostAttachments();
        post.attachments.files = new ArrayList<>();
        PostBase.PostAttachmentFile file = new PostBase.PostAttachmentFile();
        file.fileId = uploaded.fileId;
        file.fileType = PostBase.PostAttachmentFile.FileType.PHOTO;
        file.metadata = attachment.metadata.toString();
        post.attachments.files.add(file);
        NetworkPost.createPosts(FeedServer.TOKENS[0], "native_posting", "YCP_LOOK", post, new ArrayList<>()).get();

        MainActivity feed = Robolectric.buildActivity(MainActivity.class).setup().get();
        until(() -> item(feed, "Green look", R.id.post_cover) instanceof PfImageView && ((PfImageView) item(feed, "Green look", R.id.post_cover)).hasBitmap());
        PfImageView cover = (PfImageView) item(feed, "Green look", R.id.post_cover);
        assertTrue(cover.hasBitmap());
        Bitmap drawn = Bitmap.createBitmap(cover.getWidth(), cover.getHeight(), Bitmap.Config.ARGB_8888);
        cover.draw(new Canvas(drawn));
        int centre = drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() / 2);
        assertTrue(Integer.toHexString(centre), Color.green(centre) > 200 && Color.red(centre) < 60 && Color.blue(centre) < 60);
    }

    @Test
    public void aPostWithTwoPhotosAndADescriptionWrittenWhileSigningInAtSubmitShowsInTheFeed() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity feed = controller.get();
        RecyclerView list = feed.findViewById(R.id.bc_list_view);
        until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        ArrayList<String> photos = new ArrayList<>();
        photos.add(Uri.fromFile(photo("red.png", Color.RED)).toString());
        photos.add(Uri.fromFile(photo("blue.png", Color.BLUE)).toString());
        Intents.startWritePostWithImages(feed, null, photos, null, false, "Two colours", null, null, null);
        WritePostActivity write = Robolectric.buildActivity(WritePostActivity.class, shadowOf(feed).getNextStartedActivity()).setup().get();
        controller.pause().stop();
        ViewGroup items = write.findViewById(R.id.write_post_items);
        assertEquals(2, items.getChildCount());
        EditText second = items.getChildAt(1).findViewById(R.id.write_post_text);
        assertTrue(second.isShown());
        second.setText("The blue one");

        int uploads = StandInServers.feed().received("/uploadFile").size();
        write.findViewById(R.id.write_post_submit).performClick();
        BCRegisterActivity register = Robolectric.buildActivity(BCRegisterActivity.class, shadowOf(write).getNextStartedActivity()).setup().get();
        register.findViewById(R.id.bc_have_an_account).performClick();
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class, shadowOf(register).getNextStartedActivity()).setup().get();
        ((EditText) signIn.findViewById(R.id.account_email)).setText("bo@example.com");
        ((EditText) signIn.findViewById(R.id.account_password)).setText(FeedServer.PASSWORD);
        signIn.findViewById(R.id.account_sign_in).performClick();
        until(write::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(write).getResultCode());
        assertEquals(uploads + 2, StandInServers.feed().received("/uploadFile").size());
        String sent = StandInServers.feed().received("/createPosts").get(StandInServers.feed().received("/createPosts").size() - 1).get("post");
        assertTrue(sent, sent.contains("Two colours") && sent.contains("The blue one"));

        controller.restart().resume();
        until(() -> item(feed, "Two colours", R.id.post_cover) != null);
        assertTrue(item(feed, "Two colours", R.id.post_cover) != null);
    }
}

/*
 * Exercises photos end to end through the feed server. The first test uploads a solid green
 * bitmap, creates a post from its metadata, then draws the feed cover and samples its centre
 * pixel. The second starts the writer from the feed with two colour photos and types into the
 * second photo's text box. It submits signed out, signs in on the way, and checks the uploads and
 * the sent post. The feed is kept paused while writing and resumed afterwards to show the new
 * post.
 */
package com.torletro.beautycircle.controller.activity;

import static com.torletro.beautycircle.controller.activity.FeedTestSupport.ANN;
import static com.torletro.beautycircle.controller.activity.FeedTestSupport.count;
import static com.torletro.beautycircle.controller.activity.FeedTestSupport.itemHolding;
import static com.torletro.beautycircle.controller.activity.FeedTestSupport.last;
import static com.torletro.beautycircle.controller.activity.FeedTestSupport.photo;
import static com.torletro.beautycircle.controller.activity.FeedTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.renvivel.ycf.AppTestRunner;
import com.renvivel.ycf.R;
import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.model.Post;
import com.torletro.beautycircle.model.PostBase;
import com.torletro.beautycircle.model.network.NetworkFile;
import com.torletro.beautycircle.model.network.NetworkPost;
import com.renvivel.utility.ImageUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;

import w.PfImageView;

import signin.SignInActivity;
import standin.FeedServer;

/**
 * Posts with photos against the feed stand-in (standin.FeedServer): the feed draws a post's picture from the URL
 * its metadata names, and a post written with two photos and a description, by a user who signs in at submit,
 * reaches the server and shows in the feed on return.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PostPhotosTest {
    @Rule
    public final TestRule mountAndSignOut = FeedTestSupport.mountAndSignOut();

    /** The view of the feed's post item that shows text, or null. */
    private static View item(MainActivity feed, String text, int id) {
        // The same id serves both to find the item and to take the view inside it, so the item
        // must contain a view with that id.
        View item = itemHolding(feed, text, id);
        return item == null ? null : item.findViewById(id);
    }

    @Test
    public void feedPostsDrawTheirPictures() throws Exception {
        Bitmap green = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        // The attachment's metadata, built here from the bitmap, is what the post later carries.
        // That is where the feed takes the picture's URL from.
        NetworkFile.Attachment attachment = NetworkFile.createAttachment(green, ImageUtils.CompressSetting.PostPhoto, null, null);
        NetworkFile.UploadFileResult uploaded = NetworkFile.uploadFile(ANN, NetworkFile.FileType.Photo, attachment).get();
        Post post = new Post();
        post.title = "Green look";
        post.attachments = new PostBase.PostAttachments();
        post.attachments.files = new ArrayList<>();
        PostBase.PostAttachmentFile file = new PostBase.PostAttachmentFile();
        file.fileId = uploaded.fileId;
        file.fileType = PostBase.PostAttachmentFile.FileType.PHOTO;
        // The file id from the upload and the attachment's own metadata are paired, so the post
        // points at the bytes just uploaded.
        file.metadata = attachment.metadata.toString();
        post.attachments.files.add(file);
        NetworkPost.createPosts(ANN, "native_posting", "YCP_LOOK", post, new ArrayList<>()).get();

        MainActivity feed = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Polls until the cover is a `PfImageView` holding a bitmap. The `instanceof` also absorbs
        // the null seen before the item exists.
        until(() -> item(feed, "Green look", R.id.post_cover) instanceof PfImageView && ((PfImageView) item(feed, "Green look", R.id.post_cover)).hasBitmap());
        PfImageView cover = (PfImageView) item(feed, "Green look", R.id.post_cover);
        assertTrue(cover.hasBitmap());
        // Drawing the cover into an offscreen bitmap of the view's size checks what the view
        // actually paints, not just that it holds a bitmap.
        Bitmap drawn = Bitmap.createBitmap(cover.getWidth(), cover.getHeight(), Bitmap.Config.ARGB_8888);
        cover.draw(new Canvas(drawn));
        int centre = drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() / 2);
        // The loose bounds allow for compression and scaling. Pure green, `0xff00ff00`, gives
        // green 255, red 0 and blue 0, which passes. The hex of the pixel is the failure message.
        assertTrue(Integer.toHexString(centre), Color.green(centre) > 200 && Color.red(centre) < 60 && Color.blue(centre) < 60);
    }

    @Test
    public void aPostWithTwoPhotosAndADescriptionWrittenWhileSigningInAtSubmitShowsInTheFeed() throws Exception {
        // The controller is kept so the feed can be paused while the writer is in front and
        // resumed after it finishes.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity feed = controller.get();
        RecyclerView list = feed.findViewById(R.id.bc_list_view);
        // The feed must have loaded items before writing starts, so the later return compares
        // against a live list.
        until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        ArrayList<String> photos = new ArrayList<>();
        photos.add(Uri.fromFile(photo("red.png", Color.RED)).toString());
        photos.add(Uri.fromFile(photo("blue.png", Color.BLUE)).toString());
        // The two photos are passed as file URI strings, with "Two colours" among the other
        // arguments. The writer is then built from the intent this call records.
        Intents.startWritePostWithImages(feed, null, photos, null, false, "Two colours", null, null, null);
        WritePostActivity write = Robolectric.buildActivity(WritePostActivity.class, shadowOf(feed).getNextStartedActivity()).setup().get();
        // Pausing and stopping the feed mirrors the writer covering it, so the later restart goes
        // through the feed's return path.
        controller.pause().stop();
        ViewGroup items = write.findViewById(R.id.write_post_items);
        // One item per photo is expected. The second item's text box takes the description, which
        // must appear in the sent post.
        assertEquals(2, items.getChildCount());
        EditText second = items.getChildAt(1).findViewById(R.id.write_post_text);
        assertTrue(second.isShown());
        second.setText("The blue one");

        int uploads = count("uploadFile");
        // Submitting while signed out opens the register page first. "Have an account" then leads
        // to sign-in, and the test signs in as Bo with the server's password.
        write.findViewById(R.id.write_post_submit).performClick();
        BCRegisterActivity register = Robolectric.buildActivity(BCRegisterActivity.class, shadowOf(write).getNextStartedActivity()).setup().get();
        register.findViewById(R.id.bc_have_an_account).performClick();
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class, shadowOf(register).getNextStartedActivity()).setup().get();
        ((EditText) signIn.findViewById(R.id.account_email)).setText("bo@example.com");
        ((EditText) signIn.findViewById(R.id.account_password)).setText(FeedServer.PASSWORD);
        signIn.findViewById(R.id.account_sign_in).performClick();
        // The writer finishes on its own after sign-in, so the pending submit must resume without
        // another click. Its result must be OK.
        until(write::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(write).getResultCode());
        // Exactly two more uploads means one per photo. The last `createPosts` body must hold both
        // the "Two colours" text and the description.
        assertEquals(uploads + 2, count("uploadFile"));
        String sent = last("createPosts", "post");
        assertTrue(sent, sent.contains("Two colours") && sent.contains("The blue one"));

        // Restarting and resuming the feed is the return from the writer. The new post must then
        // appear as an item with a cover.
        controller.restart().resume();
        until(() -> item(feed, "Two colours", R.id.post_cover) != null);
        assertTrue(item(feed, "Two colours", R.id.post_cover) != null);
    }
}

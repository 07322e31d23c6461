/*
 * Robolectric tests of the direct line chat against a recording BackendServer. openDirectLine
 * signs in as the given user, launches the app, opens the directline tab and waits until the room
 * has been created and the first page of its history is shown. Tests use different users, so each
 * one starts from that user's own room and balance. The tests cover paid text, photo and sticker
 * messages, refusal of empty text and of text the balance cannot pay for, loading older pages in
 * the reversed list (also after a scroll made offline), the position of the newest row above the
 * sticker strip, and remote config flags that hide photos and stickers. GalleryProvider answers
 * the photo picker's content URI with one JPEG file.
 */
package com.jaltanex.celeb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltanex.celeb.activity.ActivityPurchaseCoins;
import com.jaltanex.celeb.activity.HomeScreen;
import com.jaltanex.celeb.adapter.AdapterDirectLine;
import com.jaltanex.celeb.commonclasses.PPSharedPreference;
import com.jaltanex.celeb.commonclasses.SingletonUserInfo;
import com.jaltanex.celeb.fragment.FragmentDirectLine;
import com.jaltanex.celeb.models.BucketDetails;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class DirectLineTest {

    private AppHost host;

    @Before
    public void setUp() {
        // No sign-in here, because each test picks its own user in openDirectLine.
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Signs in, starts the app and shows the directline tab the way the home pager creates it. */
    private void openDirectLine(String email) {
        host.signIn(email);
        host.launch();
        host.tab("directline");
        // The history path contains the room id, which exists only after directline/createroom has
        // answered, so this wait also covers room creation.
        assertTrue(host.idleUntil(() -> host.backend.lastRequest("directline/messagehistory/" + roomId()) != null
                && adapter().getItemCount() > 0, 10000));
    }

    private String roomId() {
        // The room id is kept in shared preferences under "room_id"; it is "" until a room has
        // been created.
        return PPSharedPreference.getInstance().getPreferences().getString("room_id", "");
    }

    private RecyclerView chats() {
        return host.current.findViewById(R.id.rcv_chats);
    }

    private AdapterDirectLine adapter() {
        return (AdapterDirectLine) chats().getAdapter();
    }

    private boolean listHas(String message) {
        // Scans adapter items rather than views, so messages scrolled off screen count too.
        for (int i = 0; i < adapter().getItemCount(); i++) {
            if (message.equals(adapter().getItem(i).message)) return true;
        }
        return false;
    }

    private void send(String text) {
        // Moves the app's clock two seconds forward before every send.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        host.type(R.id.edt_message, text);
        host.click(R.id.lly_send_msg);
    }

    @Test
    public void opensRoomWithItsHistory() {
        openDirectLine("dl.open@example.com");
        BackendServer.Recorded room = host.backend.lastRequest("directline/createroom");
        // Room creation is sent with a bearer token, and the first history request asks for page
        // 1.
        assertTrue(room.headers.get("Authorization").startsWith("Bearer "));
        assertFalse(roomId().isEmpty());
        assertEquals("1", host.backend.lastRequest("directline/messagehistory/" + roomId()).query.get("page"));
        assertTrue(host.idleUntil(() -> host.screenTexts().contains(
                "Hey! Welcome to my Direct Line. Send me a message here and I will reply only to you."), 3000));
        assertEquals("0/250", ((TextView) host.current.findViewById(R.id.txt_msg_size)).getText().toString());
        // The message counter starts at "0/250", and one message costs 20 coins.
        assertEquals("20", ((TextView) host.current.findViewById(R.id.txt_send_coins)).getText().toString());
    }

    @Test
    public void sendsTextMessageAndPaysForIt() {
        openDirectLine("dl.text@example.com");
        send("Loved the new song!");
        assertTrue(host.idleUntil(() -> listHas("Loved the new song!"), 5000));

        BackendServer.Recorded sent = host.backend.lastRequest("directline/sendmessage");
        assertEquals("text", sent.body.get("type"));
        assertEquals("Loved the new song!", sent.body.get("message"));
        assertEquals(roomId(), sent.body.get("directline_room_id"));
        assertTrue(host.idleUntil(() -> host.backend.lastRequest("customers/getcoinsxp") != null, 3000));
        host.settle(200);
        // After the send, the app refreshes the balance from customers/getcoinsxp; this user ends
        // at 105, and the input box is emptied.
        assertEquals("105", SingletonUserInfo.getInstance().getWalletBalance());
        assertEquals("", ((EditText) host.current.findViewById(R.id.edt_message)).getText().toString());
        assertTrue(host.screenTexts().contains("Loved the new song!"));
    }

    @Test
    public void emptyMessageIsRefused() {
        openDirectLine("dl.empty@example.com");
        send("");
        // Empty text only sets an error on the input box; no send request follows.
        assertEquals("Type your message here", ((EditText) host.current.findViewById(R.id.edt_message)).getError().toString());
        host.settle(300);
        assertNull(host.backend.lastRequest("directline/sendmessage"));
    }

    @Test
    public void messageBeyondTheBalanceIsRefused() {
        openDirectLine("dl.poor@example.com");
        // the wallet holds fewer coins than one message costs
        SingletonUserInfo.getInstance().setWalletBalance("10");
        send("Please reply!");
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertNotNull(prompt);
        assertTrue(((TextView) prompt.findViewById(android.R.id.message)).getText().toString().contains("20 coins"));
        host.settle(300);
        assertNull(host.backend.lastRequest("directline/sendmessage"));

        // the prompt's action leads to buying coins
        ((AlertDialog) prompt).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // peekNextStartedActivity reads the started intent without removing it from the queue.
        assertEquals(ActivityPurchaseCoins.class.getName(), shadowOf(host.current).peekNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void olderMessagesLoadOnScrollingUp() {
        openDirectLine("demo@example.com");
        host.settle(1500);
        assertTrue(listHas("See you at the concert!"));
        assertFalse(listHas("Hi Asha! Huge fan of your music."));
        // After settling, the newest messages are in and the oldest are not; page 3 has not been
        // asked for yet.
        assertFalse(pageRequested("3"));

        // the oldest messages sit at the top of the reversed list
        assertTrue(host.idleUntil(() -> {
            // The list is reversed, so the last adapter position holds the oldest message; the
            // scroll repeats on every check because each page loaded makes the list longer.
            chats().scrollToPosition(adapter().getItemCount() - 1);
            return listHas("Hi Asha! Huge fan of your music.");
        }, 5000));
        assertTrue(pageRequested("3"));
        // page 3 is the last one
        host.settle(500);
        // No page 4 is asked for once page 3 has loaded.
        assertFalse(pageRequested("4"));
    }

    @Test
    public void olderPageMissedOfflineLoadsOnTheNextScroll() {
        openDirectLine("demo@example.com");
        host.settle(1500);
        android.net.ConnectivityManager network = (android.net.ConnectivityManager) host.current.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network, the app sees itself as offline when the user reaches the oldest
        // messages.
        shadowOf(network).setActiveNetworkInfo(null);
        chats().scrollToPosition(adapter().getItemCount() - 1);
        host.settle(500);

        // back online, the user scrolls down and up to the oldest messages again
        shadowOf(network).setActiveNetworkInfo(online);
        // Scrolling to position 0, the newest message, and back down again must retry the missed
        // page.
        chats().scrollToPosition(0);
        host.settle(300);
        assertTrue(host.idleUntil(() -> {
            chats().scrollToPosition(adapter().getItemCount() - 1);
            return listHas("Hi Asha! Huge fan of your music.");
        }, 5000));
        // Both page 2 and page 3 end up requested.
        assertTrue(pageRequested("2") && pageRequested("3"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void newestMessageIsInViewAboveTheStickerStrip() {
        openDirectLine("demo@example.com");
        assertTrue(host.idleUntil(() -> host.current.findViewById(R.id.llStickers).isShown(), 5000));
        host.settle(500);
        assertEquals("See you at the concert!", adapter().getItem(0).message);
        View newest = chats().getLayoutManager().findViewByPosition(0);
        // The newest row's bottom edge lies within the list's height, so it is fully visible above
        // the sticker strip.
        assertTrue(newest != null && newest.getBottom() <= chats().getHeight());
    }

    private boolean pageRequested(String page) {
        for (BackendServer.Recorded r : host.backend.requests()) {
            // Matches this room's history path together with the page query value.
            if (r.path.equals("directline/messagehistory/" + roomId()) && page.equals(r.query.get("page"))) return true;
        }
        return false;
    }

    @Test
    public void sendsPhotoFromTheGallery() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openDirectLine("dl.photo@example.com");
        // Registers GalleryProvider under the authority used by the content URI that the picker
        // result hands back below.
        Robolectric.buildContentProvider(GalleryProvider.class).create("dltest.gallery");
        File picture = File.createTempFile("gallery", ".jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // Writes a 40 by 30 JPEG that the provider serves as the picked photo.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        GalleryProvider.file = picture;

        host.click(R.id.iv_attachment);
        Intent pick = shadowOf(host.current).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Hands the picker's result back to the activity as if the user had chosen the photo.
        shadowOf(host.current).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://dltest.gallery/photo/1")));
        // The preview dialog is recognised by its send button, and it must be showing.
        assertTrue(host.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.ll_send) != null
                && ShadowDialog.getLatestDialog().isShowing(), 10000));
        Dialog preview = ShadowDialog.getLatestDialog();
        // A photo message also costs 20 coins.
        assertEquals("20", ((TextView) preview.findViewById(R.id.txt_send_coins)).getText().toString());
        preview.findViewById(R.id.ll_send).performClick();

        assertTrue(host.idleUntil(() -> host.backend.lastRequest("directline/sendmessage") != null
                && adapter().getItemCount() > 2, 10000));
        BackendServer.Recorded sent = host.backend.lastRequest("directline/sendmessage");
        // The photo goes as a multipart upload with type "photo"; the newest adapter item becomes
        // a photo message and the balance ends at 105.
        assertTrue(sent.headers.get("Content-Type").startsWith("multipart/"));
        assertEquals("photo", sent.body.get("type"));
        assertEquals(roomId(), sent.body.get("directline_room_id"));
        assertEquals("photo", adapter().getItem(0).type);
        assertEquals("105", SingletonUserInfo.getInstance().getWalletBalance());
    }

    @Test
    public void sendsStickerFromTheStrip() {
        openDirectLine("dl.sticker@example.com");
        assertTrue(host.idleUntil(() -> host.current.findViewById(R.id.iv_stickers).getVisibility() == View.VISIBLE, 5000));
        assertEquals(View.VISIBLE, host.current.findViewById(R.id.llStickers).getVisibility());
        RecyclerView strip = host.current.findViewById(R.id.rcv_upfront_sticker);
        assertTrue(host.idleUntil(() -> strip.getChildCount() > 1, 3000));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        // The second strip sticker is sent as a "gift" message with its gift_id; this user ends at
        // 115 coins.
        strip.getChildAt(1).findViewById(R.id.parentLayout).performClick();

        assertTrue(host.idleUntil(() -> host.backend.lastRequest("directline/sendmessage") != null
                && "gift".equals(adapter().getItem(0).type), 5000));
        BackendServer.Recorded sent = host.backend.lastRequest("directline/sendmessage");
        assertEquals("gift", sent.body.get("type"));
        assertEquals("65c000000000000000000302", sent.body.get("gift_id"));
        assertEquals("115", SingletonUserInfo.getInstance().getWalletBalance());
    }

    @Test
    public void photoAndStickersStayHiddenWhenSwitchedOff() {
        Map<String, Object> flags = new HashMap<>();
        flags.put("enable_directline_send_photo", "false");
        flags.put("enable_directline_stickers", "false");
        // The flags are set before the tab opens; with both off, the attachment and sticker icons
        // stay hidden and gifts/lists is never requested.
        RazrApplication.remoteConfig.setDefaults(flags);
        openDirectLine("dl.plain@example.com");
        host.settle(300);
        assertEquals(View.GONE, host.current.findViewById(R.id.iv_attachment).getVisibility());
        assertEquals(View.GONE, host.current.findViewById(R.id.iv_stickers).getVisibility());
        assertNull(host.backend.lastRequest("gifts/lists"));
    }

    /** The gallery the picker returns from: one picture, stored turned a quarter. */
    public static class GalleryProvider extends ContentProvider {
        /**
         * Static, so the test can set the picture before Robolectric's provider instance opens it;
         * it is set before any picker result arrives.
         */
        static File file;

        /**
         * Returning true marks the provider as loaded.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Any query, whatever its URI or arguments, returns one row whose ORIENTATION column holds
         * 90.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.ORIENTATION});
            cursor.addRow(new Object[]{90});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        /**
         * Inserts, deletes and updates change nothing and report no rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}

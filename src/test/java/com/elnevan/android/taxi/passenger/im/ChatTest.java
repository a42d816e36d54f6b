/*
 * Robolectric tests of the chat between the signed-in passenger and a car friend, driving the
 * app's own screens and services. Before each test the passenger signs in through the account
 * preference screen and the sign-in wait screen, and ServiceIm is then built by hand from the
 * intent the sign-in started, until the app's XMPP connection has a user and a chat listener. A
 * second Smack connection plays the car friend, collecting what it receives in friendInbox. Tests
 * poll with waitFor, which advances the app in 100 ms steps through AppLauncher.run. After each
 * test both connections close and the voice files and the folders they emptied are removed.
 */
package com.elnevan.android.taxi.passenger.im;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnevan.android.taxi.passenger.AppLauncher;
import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.activity.ActivityAccount;
import com.elnevan.android.taxi.passenger.activity.ActivityCarFriendsDetail;
import com.elnevan.android.taxi.passenger.activity.ActivityLogining;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.MD5;
import com.elnevan.android.taxi.passenger.util.MyApp;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Chat between the passenger the app signs in as and a car friend, over the stand-in XMPP server (stubs/server
 * XmppServer) and the voice files of the stand-in platform. The car friend's phone is a plain Smack 3 client of the
 * same server, signed in as the app signs in ("<phone>p", MD5 of the password in capitals).
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /**
     * The XMPP user names are these phone numbers with "p" appended; ME is the phone entered on
     * the account screen in signIn.
     */
    static final String ME = "13900000071", FRIEND = "13900000072", FRIEND_NAME = "车友小王";
    /**
     * Both the friend's connection host (port 5222) and the domain part of every JID the tests
     * build or expect.
     */
    static final String DOMAIN = "openfire.taxi.example";

    MyApp app;
    /**
     * Set from the platform in signIn; used for the car friend's detail screen and for the voice
     * folder path.
     */
    int friendId;
    /**
     * Null in tests that never call friendSignsIn, so signOut checks it before disconnecting.
     */
    XMPPConnection friend;
    /**
     * Synchronized because Smack adds messages from its own thread while the test thread reads the
     * size.
     */
    final List<Message> friendInbox = Collections.synchronizedList(new ArrayList<Message>());
    /**
     * Set to null once a test destroys the service itself, so signOut does not destroy it twice.
     */
    ServiceController<ServiceIm> service;
    /**
     * True only if this test created /mnt/sdcard, so signOut removes the folder only then.
     */
    boolean cardMade;

    @Before
    public void signIn() throws Exception {
        // The cast needs the test application to be the app's MyApp, whose listMsg, saveMessage
        // and getPassengerId are used below.
        app = (MyApp) RuntimeEnvironment.getApplication();
        // the phone's memory card, where the app keeps voice files
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        cardMade = new File("/mnt/sdcard").mkdirs();
        // Fetched before any screen opens, because voiceDir and chatIntentFromCarFriend both need
        // it.
        friendId = userId(FRIEND);
        // the oldest screens' sign-in: the phone on the account screen, then the sign-in wait screen
        ActivityAccount account = Robolectric.buildActivity(ActivityAccount.class).setup().get();
        enterPreference(account, "contactPhone", ME);
        account.finish();
        ActivityLogining login = Robolectric.buildActivity(ActivityLogining.class).setup().get();
        // ActivityLogining finishes by itself once the sign-in ends; the test then requires result
        // code 701.
        waitFor("the sign-in", 30000, login::isFinishing);
        assertEquals(701, shadowOf(login).getResultCode());
        // The sign-in only asks for ServiceIm; Robolectric does not run it, so startServiceIm
        // creates it.
        startServiceIm();
    }

    @After
    public void signOut() throws Exception {
        // The friend goes first, then ServiceIm, then the app's shared connection in XmppTool.
        if (friend != null) friend.disconnect();
        if (service != null) service.destroy();
        XmppTool.closeConnection();
        File dir = voiceDir();
        // listFiles is null when the folder was never made, e.g. when nothing was recorded or
        // downloaded.
        for (File f : dir.listFiles() == null ? new File[0] : dir.listFiles()) f.delete();
        // the folders the app made on the card, while they are empty
        for (File d = dir; d != null && !d.getPath().equals("/mnt/sdcard") && d.delete(); d = d.getParentFile()) { }
        if (cardMade) new File("/mnt/sdcard").delete();
    }

    // ---- the jobs

    @Test
    public void textMessagesGoBothWays() throws Exception {
        // The friend must be online before anything is sent, or its inbox listener would miss the
        // message.
        friendSignsIn();
        ActivityFormClient chat = openChatFromCarFriend();

        ((EditText) chat.findViewById(R.id.formclient_text)).setText("我在东门等你");
        chat.findViewById(R.id.formclient_btsend).performClick();
        waitFor("the car friend gets the text", 20000, () -> friendInbox.size() == 1);
        assertEquals("我在东门等你", friendInbox.get(0).getBody());
        // The sender is the app's full JID, so only the part before the resource is fixed.
        assertTrue(friendInbox.get(0).getFrom(), friendInbox.get(0).getFrom().startsWith(ME + "p@" + DOMAIN + "/"));

        friendSends("好的，两分钟到");
        ListView list = (ListView) chat.findViewById(R.id.formclient_listview);
        // The reply reaches the list through the app's own XMPP connection, so the test polls
        // until there are two rows.
        waitFor("the reply on the chat screen", 20000, () -> rows(list).size() == 2);
        assertEquals(Arrays.asList("OUT 我在东门等你", "IN 好的，两分钟到"), rows(list));
    }

    @Test
    public void voiceMessageIsSentAndPlayedBackFromItsFile() throws Exception {
        friendSignsIn();
        ActivityFormClient chat = openChatFromCarFriend();
        // Switches the input to the hold-to-record button that record presses.
        chat.findViewById(R.id.btn_switch).performClick();
        // 50 frames of 20 ms is one second of audio, 6 + 50 × 32 = 1606 bytes.
        byte[] sound = amr(50);
        // Held 1500 ms, past the one-second minimum that tooShortARecordingIsDropped checks.
        File clip = record(chat, sound, 1500);

        waitFor("the car friend gets the voice message", 20000, () -> friendInbox.size() == 1);
        String body = friendInbox.get(0).getBody();
        // The body is "--*", digits, ".amr"; substring(3) drops the prefix, so "--*123.amr"
        // fetches get_voice_url + "123.amr", which must return the recorded bytes unchanged.
        assertTrue(body, body.matches("--\\*\\d+\\.amr"));
        assertArrayEquals(sound, get(app.getString(R.string.get_voice_url) + body.substring(3)));

        ListView list = (ListView) chat.findViewById(R.id.formclient_listview);
        assertEquals(Arrays.asList("OUT [voice]"), rows(list));
        // Registered before the click so the shadow player knows the clip's data source as
        // playable AMR.
        decoder(clip);
        row(list, 0).findViewById(R.id.outgoing_msg_voice).performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(chat.mp).getState());
        // Playback uses the recorded file's own path, not a downloaded copy.
        assertEquals(DataSource.toDataSource(clip.getPath()), shadowOf(chat.mp).getDataSource());
    }

    /** Messages that came while the chat screen was closed: ServiceIm's notification opens the conversation list. */
    @Test
    public void messageWhileAwayIsNotifiedAndOpensTheConversation() throws Exception {
        friendSignsIn();
        // No chat screen is open, so only ServiceIm is there to receive this message.
        friendSends("到了吗？");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor("a notification", 20000, () -> shadowOf(nm).getAllNotifications().size() == 1);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("到了吗？", shadowOf(n).getContentText().toString());

        // The notification's PendingIntent is unwrapped to the activity intent it would start.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(ActivityChat.class.getName(), open.getComponent().getClassName());
        ActivityChat list = Robolectric.buildActivity(ActivityChat.class, open).setup().get();
        ListView conversations = (ListView) list.findViewById(R.id.listview);
        // Polled because the conversation list may fill after setup returns.
        waitFor("the conversation", 10000, () -> conversations.getAdapter().getCount() == 1);
        View row = conversations.getAdapter().getView(0, null, conversations);
        assertEquals("到了吗？", ((TextView) row.findViewById(R.id.tv_chat_context)).getText().toString());
        assertEquals("1", ((TextView) row.findViewById(R.id.tv_new_msg_num)).getText().toString());

        // The click starts the chat screen; its intent is taken from the application's queue of
        // started activities.
        conversations.performItemClick(row, 0, 0);
        Intent chatIntent = shadowOf(app).getNextStartedActivity();
        ActivityFormClient chat = Robolectric.buildActivity(ActivityFormClient.class, chatIntent).setup().get();
        assertEquals(Arrays.asList("IN 到了吗？"), rows((ListView) chat.findViewById(R.id.formclient_listview)));
    }

    @Test
    public void messageRecordListsTheConversationAfterRestart() throws Exception {
        friendSignsIn();
        // The controller is kept so the screen can later be paused, stopped and destroyed like a
        // closing app.
        ActivityController<ActivityFormClient> chat = Robolectric.buildActivity(ActivityFormClient.class, chatIntentFromCarFriend()).setup();
        ListView list = (ListView) chat.get().findViewById(R.id.formclient_listview);
        // The friend uploads the clip and sends its name; the app fetches it, so it shows as a
        // voice row.
        friendSendsVoice(amr(30));
        waitFor("the voice message", 20000, () -> rows(list).size() == 1);
        friendSends("我穿红衣服");
        waitFor("the text", 20000, () -> rows(list).size() == 2);
        ((EditText) chat.get().findViewById(R.id.formclient_text)).setText("看到你了");
        chat.get().findViewById(R.id.formclient_btsend).performClick();
        // the voice file is kept with the car friend's other voices
        File voice = new File(voiceDir(), new File(app.listMsg.get(0).getMsg()).getName());
        assertEquals(voice.getPath(), app.listMsg.get(0).getMsg());

        // the app is closed and started again: the chat screen and the chat service go, what was stored stays
        chat.pause().stop().destroy();
        // Null afterwards so signOut does not destroy the service again.
        service.destroy();
        service = null;
        ActivityFormClient again = openChatFromCarFriend();
        // The reopened chat reads the rows back from storage, oldest first.
        assertEquals(Arrays.asList("IN [voice]", "IN 我穿红衣服", "OUT 看到你了"), rows((ListView) again.findViewById(R.id.formclient_listview)));
        // The record screen opens through btnRefresh and then btn_menu_record; its intent is the
        // one the chat screen started.
        again.findViewById(R.id.btnRefresh).performClick();
        again.findViewById(R.id.btn_menu_record).performClick();
        ActivityMsgRecord record = Robolectric.buildActivity(ActivityMsgRecord.class, shadowOf(again).getNextStartedActivity()).setup().get();
        ListView recordList = (ListView) record.findViewById(R.id.formclient_listview);
        assertEquals(Arrays.asList("IN [voice]", "IN 我穿红衣服", "OUT 看到你了"), rows(recordList));

        // the voice is unread until it is played, from the file it was downloaded to
        View voiceRow = row(recordList, 0);
        // Before playing, the incoming voice row shows its unread marker.
        assertEquals(View.VISIBLE, voiceRow.findViewById(R.id.incoming_msg_voice_unread).getVisibility());
        decoder(voice);
        voiceRow.findViewById(R.id.incoming_msg_voice).performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(record.mp).getState());
        // row builds a fresh view each call, so this reads the adapter's state after the click,
        // not the view that was clicked.
        assertEquals(View.GONE, row(recordList, 0).findViewById(R.id.incoming_msg_voice_unread).getVisibility());
    }

    // ---- the rules they rest on

    /** A press shorter than a second sends nothing and leaves no file. */
    @Test
    public void tooShortARecordingIsDropped() throws Exception {
        friendSignsIn();
        ActivityFormClient chat = openChatFromCarFriend();
        chat.findViewById(R.id.btn_switch).performClick();
        // Ten frames (200 ms of sound) held for 300 ms, under the one-second minimum.
        File clip = record(chat, amr(10), 300);

        assertEquals("录音时间过短", ShadowToast.getTextOfLatestToast());
        // The file created when the button went down is removed again.
        assertFalse(clip.exists());
        // Two seconds of app time, so anything that was sent would have had time to arrive before
        // the inbox is checked.
        AppLauncher.run(2000);
        assertTrue(friendInbox.isEmpty());
        assertTrue(rows((ListView) chat.findViewById(R.id.formclient_listview)).isEmpty());
    }

    /** A recording the platform does not take (the microphone gave nothing) is marked failed and not stored. */
    @Test
    public void voiceThePlatformRefusesIsMarkedFailed() throws Exception {
        friendSignsIn();
        ActivityFormClient chat = openChatFromCarFriend();
        chat.findViewById(R.id.btn_switch).performClick();
        // An empty file, which the upload is expected to refuse.
        record(chat, new byte[0], 1500);

        ListView list = (ListView) chat.findViewById(R.id.formclient_listview);
        // Waits until the first message's status is "3", the state in which the failed-voice icon
        // must show.
        waitFor("the upload's answer", 20000, () -> "3".equals(app.listMsg.get(0).getStatus()));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.iv_outgoing_voice_fail).getVisibility());
        AppLauncher.run(1000);
        assertTrue(friendInbox.isEmpty());
        // Counted straight from local_msg, so nothing of the failed voice may have been stored.
        assertEquals(0, storedMessages());
    }

    /** The chat screen shows the newest 20 stored messages; the record pages through all of them, 43 a page. */
    @Test
    public void chatScreenShowsTheNewestTwentyStoredMessages() throws Exception {
        // Odd i is saved with "1" and shows as IN, even i with "2" and shows as OUT; timestamps
        // are two minutes apart, message 1 at 50 minutes ago and message 25 at 2 minutes ago.
        for (int i = 1; i <= 25; i++) {
            app.saveMessage(i % 2 == 0 ? "2" : "1", FRIEND, "1", "1", "消息" + i, "2", System.currentTimeMillis() - (26 - i) * 120000L);
        }
        ActivityFormClient chat = openChatFromCarFriend();
        List<String> shown = rows((ListView) chat.findViewById(R.id.formclient_listview));
        // The newest 20 are messages 6 to 25: message 6 is even, so OUT, and message 25 is odd, so
        // IN.
        assertEquals(20, shown.size());
        assertEquals("OUT 消息6", shown.get(0));
        assertEquals("IN 消息25", shown.get(19));

        chat.findViewById(R.id.btnRefresh).performClick();
        chat.findViewById(R.id.btn_menu_record).performClick();
        ActivityMsgRecord record = Robolectric.buildActivity(ActivityMsgRecord.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        List<String> all = rows((ListView) record.findViewById(R.id.formclient_listview));
        assertEquals(25, all.size());
        assertEquals("IN 消息1", all.get(0));
        // All 25 fit on one page of 43, so the page count is "1".
        assertEquals("1", ((TextView) record.findViewById(R.id.tv_total_page_num)).getText().toString());
    }

    // ---- helpers

    /** The car friend's phone, signed in as the app signs in: "<phone>p", MD5 of the (empty) password in capitals. */
    void friendSignsIn() throws Exception {
        ConnectionConfiguration config = new ConnectionConfiguration(DOMAIN, 5222);
        // No TLS, so the connection runs in plain text.
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        friend = new XMPPConnection(config);
        friend.connect();
        friend.login(FRIEND + "p", MD5.makeMD5Str("").toUpperCase());
        // Every chat the friend's manager makes gets the listener, so replies to the friend's own
        // chats land in friendInbox too.
        friend.getChatManager().addChatListener(new ChatManagerListener() {
            public void chatCreated(Chat chat, boolean createdLocally) {
                chat.addMessageListener(new MessageListener() {
                    public void processMessage(Chat c, Message m) {
                        friendInbox.add(m);
                    }
                });
            }
        });
    }

    void friendSends(String body) throws Exception {
        // A new chat each call, addressed to the app's bare JID so the server can route it to
        // whichever resource the app signed in with.
        friend.getChatManager().createChat(ME + "p@" + DOMAIN, null).sendMessage(body);
    }

    /** What the car friend's app does with a recording: upload it to the platform, then send its name. */
    void friendSendsVoice(byte[] sound) throws Exception {
        // Unlike the XMPP login, the password hash here is not uppercased; the Base64 text is
        // URL-encoded because DEFAULT output holds '+', '/', '=' and line breaks.
        String form = "tel=" + FRIEND + "&password=" + MD5.makeMD5Str("") + "&voice_value="
                + URLEncoder.encode(android.util.Base64.encodeToString(sound, android.util.Base64.DEFAULT), "UTF-8");
        HttpURLConnection c = (HttpURLConnection) new URL(app.getString(R.string.upload_voice_url)).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        // The answer must read "ok@<name>"; the name after the first three characters is sent as
        // "--*<name>.amr", the same form as in voiceMessageIsSentAndPlayedBackFromItsFile.
        String answer = new String(read(c.getInputStream()), "UTF-8").trim();
        assertTrue(answer, answer.startsWith("ok@"));
        friendSends("--*" + answer.substring(3) + ".amr");
    }

    /** The car friend's details (as the car-friends list opens them), then "发消息". */
    Intent chatIntentFromCarFriend() throws Exception {
        Intent detailIntent = new Intent(app, ActivityCarFriendsDetail.class).putExtra("car_friends_id", friendId);
        ActivityCarFriendsDetail detail = Robolectric.buildActivity(ActivityCarFriendsDetail.class, detailIntent).setup().get();
        // The details load after setup, so the test waits until the name is shown before clicking.
        waitFor("the car friend's details", 20000, () -> FRIEND_NAME.equals(((TextView) detail.findViewById(R.id.name)).getText().toString()));
        // This button starts the chat screen; the intent is taken from the application's queue of
        // started activities.
        detail.findViewById(R.id.btn_weixin).performClick();
        Intent chatIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityFormClient.class.getName(), chatIntent.getComponent().getClassName());
        return chatIntent;
    }

    ActivityFormClient openChatFromCarFriend() throws Exception {
        ActivityFormClient chat = Robolectric.buildActivity(ActivityFormClient.class, chatIntentFromCarFriend()).setup().get();
        // the phone's window gives its first focus to the text field (the app targets SDK 22); Robolectric's
        // Activity.getCurrentFocus answers only what it is told
        View text = chat.findViewById(R.id.formclient_text);
        text.requestFocus();
        shadowOf(chat).setCurrentFocus(text);
        return chat;
    }

    /** The host's part of startService: the sign-in asked for ServiceIm; it signs in to the chat server. */
    void startServiceIm() throws Exception {
        Intent started;
        // Skips every other started service in the queue until ServiceIm's intent appears or the
        // queue is empty.
        while ((started = shadowOf(app).getNextStartedService()) != null && !started.getComponent().getClassName().equals(ServiceIm.class.getName())) {
        }
        assertTrue("ServiceIm started", started != null);
        // Start flags 0, start id 1, as the system would first deliver it.
        service = Robolectric.buildService(ServiceIm.class, started).create().startCommand(0, 1);
        // Ready only when the connection has a user and a chat listener, or messages sent right
        // after could be missed.
        waitFor("signed in to the chat server", 30000, () -> XmppTool.getConnection().getUser() != null
                && !XmppTool.getConnection().getChatManager().getChatListeners().isEmpty());
    }

    /** Holds "按住 说话" for ms while the microphone gives these bytes; returns the file the recording went to. */
    File record(ActivityFormClient chat, byte[] sound, long ms) throws Exception {
        View button = chat.findViewById(R.id.btn_record);
        button.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Gives the app 100 ms to create the recording file; the folder must then hold exactly
        // that one file, which signOut's clean-up guarantees between tests.
        AppLauncher.run(100);
        File[] files = voiceDir().listFiles();
        assertEquals(1, files.length);
        // The sound bytes are written into the file the app is recording to, while the button is
        // still held.
        Files.write(files[0].toPath(), sound);
        AppLauncher.run(ms);
        button.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        // Lets the app handle the release, where the minimum length is checked and the upload
        // starts.
        AppLauncher.run(100);
        return files[0];
    }

    /** The folder of this car friend's voice files on the card. */
    File voiceDir() {
        // One folder per car friend under the app's name on the card, e.g. ChatLogs/p42 for
        // friendId 42.
        return new File("/mnt/sdcard/" + app.getString(R.string.app_name) + "/ChatLogs/p" + friendId);
    }

    /** AMR-NB: the file header, then frames of 12.2 kbit/s (20 ms each). */
    static byte[] amr(int frames) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // The six-byte header "#!AMR\n", the prefix decoder checks for.
        b.write('#'); b.write('!'); b.write('A'); b.write('M'); b.write('R'); b.write('\n');
        for (int i = 0; i < frames; i++) {
            // Each frame is a one-byte header plus 31 bytes of data: 12.2 kbit/s over 20 ms is 244
            // bits, just under 31 bytes.
            b.write(0x3C);
            // Data bytes run through (i × 31 + j) & 0xFF, so frames differ from one another.
            for (int j = 0; j < 31; j++) b.write((i * 31 + j) & 0xFF);
        }
        return b.toByteArray();
    }

    /** The device's decoder: it plays these files while they hold AMR. */
    static void decoder(File... playable) {
        // Replaces any earlier provider; a listed file that begins with the AMR header gets 1000
        // ms duration and no preparation delay, anything else null, meaning no media info.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            for (File f : playable) {
                try {
                    if (ds.equals(DataSource.toDataSource(f.getPath())) && new String(Files.readAllBytes(f.toPath()), "ISO-8859-1").startsWith("#!AMR\n")) {
                        return new ShadowMediaPlayer.MediaInfo(1000, 0);
                    }
                } catch (Exception e) {
                    // An unreadable file counts as not playable.
                    return null;
                }
            }
            return null;
        });
    }

    /** The rows of a chat list: "IN"/"OUT", then the text or "[voice]". */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        // The adapter count includes header views, which row skips by adding their count back.
        for (int i = 0; i < adapter.getCount() - list.getHeaderViewsCount(); i++) {
            View row = row(list, i);
            // A row is incoming when its incoming block is visible, and the matching voice and
            // text views are read from that side.
            boolean in = row.findViewById(R.id.incoming_msg).getVisibility() == View.VISIBLE;
            View voice = row.findViewById(in ? R.id.incoming_msg_voice : R.id.outgoing_msg_voice);
            TextView text = (TextView) row.findViewById(in ? R.id.incoming_msg_txt : R.id.outgoing_msg_txt);
            rows.add((in ? "IN " : "OUT ") + (voice.getVisibility() == View.VISIBLE ? "[voice]" : text.getText()));
        }
        return rows;
    }

    /** The view of a message in a chat list (headers not counted). */
    static View row(ListView list, int i) {
        // A null convertView makes the adapter inflate a new view on every call.
        return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
    }

    /** local_msg rows of this passenger. */
    int storedMessages() {
        // Opened and closed on each call, so the count sees every row the app has committed.
        SQLiteDatabase db = app.openOrCreateDatabase(Constant.DB_NAME, Context.MODE_PRIVATE, null);
        try (Cursor c = db.rawQuery("select count(*) from local_msg where " + Constant.TABLE_COL.MY_USER_ID + "=?",
                new String[] {String.valueOf(app.getPassengerId())})) {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            db.close();
        }
    }

    /** A passenger's id as the platform answers it (get_user_id_from_phone_num: "id,nickname,gender,image type"). */
    int userId(String phone) throws Exception {
        String url = app.getString(R.string.get_user_id_from_phone_num_url) + "?user_type=p&user_phone_num=" + phone;
        // Only the first comma-separated field, the id, is parsed.
        return Integer.parseInt(new String(get(url), "UTF-8").split(",")[0].trim());
    }

    static byte[] get(String url) throws Exception {
        return read(new URL(url).openStream());
    }

    static byte[] read(InputStream in) throws Exception {
        try (InputStream i = in) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Reads until the stream returns no bytes; try-with-resources closes it afterwards.
            for (int n; (n = i.read(buf)) > 0; ) b.write(buf, 0, n);
            return b.toByteArray();
        }
    }

    @SuppressWarnings("deprecation")
    static void enterPreference(PreferenceActivity a, String key, String text) {
        ListView lv = a.getListView();
        Preference p = a.findPreference(key);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Clicking the list item that holds this preference (matched by identity) opens its
            // edit dialog.
            if (lv.getAdapter().getItem(i) == p) lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, lv.getAdapter().getItemId(i));
        }
        ((EditTextPreference) p).getEditText().setText(text);
        ((AlertDialog) ((EditTextPreference) p).getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the main looper so the OK click's storing of the value is handled before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(String what, long ms, Callable<Boolean> c) throws Exception {
        // One check per 100 ms of app time, e.g. 300 checks for 30000 ms; the condition is tested
        // before each step, so an already true condition returns at once.
        for (long t = 0; t < ms; t += 100) {
            if (c.call()) return;
            AppLauncher.run(100);
        }
        // The message names what was awaited, so a failing test shows which step never happened.
        throw new AssertionError("timed out waiting for " + what);
    }
}

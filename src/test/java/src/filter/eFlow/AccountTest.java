/*
 * Drives MainActivity, Signup and Forgot under Robolectric against Host.cloud. Each test checks
 * which screen opens next, what the newest dialog says, and what Host.cloud stored. Most steps run
 * inside beforeCloudReplies so that the reply cannot come before the wait dialog, and replyFirst
 * covers the opposite order. The Facebook path runs MainActivity's fbThread runnable directly. The
 * tests that stop Host.cloud expect Server busy for every call that gets no reply.
 */
package src.filter.eFlow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.facebook.FacebookActivity;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.Host;

/** Login, fast login, Facebook login, forgotten password and sign-up against the cloud stand-in. */
public class AccountTest extends AppTest {

    /**
     * Returns with the login request sent. Callers then use opened or dialogMessage, which wait
     * for the worker's result.
     */
    private static MainActivity login(String email, String pwd) {
        MainActivity main = open(MainActivity.class);
        ((EditText) main.findViewById(R.id.editaccount)).setText(email);
        ((EditText) main.findViewById(R.id.editpassword)).setText(pwd);
        beforeCloudReplies(() -> main.findViewById(R.id.loginlayout).performClick());
        return main;
    }

    /**
     * Returns the runnable held in MainActivity's private fbThread field. The tests start it on a
     * new thread after setting CloudParameter.emailcld, instead of going through a Facebook login.
     */
    private static Runnable facebookResult(MainActivity main) throws Exception {
        java.lang.reflect.Field result = MainActivity.class.getDeclaredField("fbThread");
        result.setAccessible(true);
        return (Runnable) result.get(main);
    }

    /**
     * Runs the step and lets the cloud reply before the app's wait dialog has shown: the main
     * looper waits until the reply has opened the next screen, then every dialog is to close.
     */
    private static void replyFirst(Activity screen, Runnable step) throws InterruptedException {
        // Nothing holds Host.cloud here, so the reply may come before the wait dialog.
        step.run();
        long end = System.currentTimeMillis() + 10000;
        // The loop sleeps instead of idling the main looper, so nothing the worker posts to the
        // main thread runs until the next screen is recorded. waitFor idles the looper only after
        // that.
        while (shadowOf(screen).peekNextStartedActivity() == null) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
        // Passes only when every dialog shown, including a wait dialog that appeared late, has
        // been closed.
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    @Test
    public void theWaitDialogClosesAlsoWhenTheReplyComesBeforeIt() throws Exception {
        register("ann@example.com", "secret");
        MainActivity main = open(MainActivity.class);
        ((EditText) main.findViewById(R.id.editaccount)).setText("ann@example.com");
        ((EditText) main.findViewById(R.id.editpassword)).setText("secret");
        replyFirst(main, () -> main.findViewById(R.id.loginlayout).performClick());
        assertEquals(BluetoothScan.class, opened(main));

        MainActivity facebook = open(MainActivity.class);
        Runnable repeatAccount = facebookResult(facebook);
        replyFirst(facebook, () -> new Thread(repeatAccount).start());
        assertEquals(BluetoothScan.class, opened(facebook));
    }

    /** Runs the step and waits for the dialog it ends with, after its wait dialog. */
    private static String answer(Runnable step) {
        // Remembers the newest alert dialog so that one left by an earlier step is not taken as
        // the answer.
        AlertDialog before = latestDialog();
        step.run();
        // A ProgressDialog is also an AlertDialog, so the wait dialog has to be excluded
        // explicitly.
        waitFor(() -> latestDialog() != before && !(latestDialog() instanceof ProgressDialog));
        return dialogMessage();
    }

    @Test
    public void withNoReplyFacebookSignUpAndForgotSayServerBusy() throws Exception {
        // With Host.cloud stopped, every call below gets no reply.
        Host.cloud.stop();
        MainActivity main = open(MainActivity.class);
        CloudParameter.emailcld = "fb@example.com";
        Runnable facebookResult = facebookResult(main);
        assertEquals("Server busy", answer(() -> new Thread(facebookResult).start()));
        Signup signup = open(Signup.class);
        assertEquals("Server busy", answer(() -> signup.findViewById(R.id.signuplayout).performClick()));
        Forgot forgot = open(Forgot.class);
        assertEquals("Server busy", answer(() -> forgot.findViewById(R.id.sendlayout).performClick()));
        // Exactly three dialogs stay showing, the three answers, so each of the three wait dialogs
        // was closed.
        waitFor(() -> ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count() == 3);
    }

    @Test
    public void loginOpensScanWithTheRightPasswordAndShowsTheServersWordOtherwise() {
        register("ann@example.com", "secret");
        // The message Host.cloud sends for a wrong password is shown as it is.
        login("ann@example.com", "wrong");
        assertEquals("wrong password", dialogMessage());
        assertEquals(BluetoothScan.class, opened(login("ann@example.com", "secret")));
    }

    @Test
    public void loginWithNoReplyShowsServerBusy() throws Exception {
        Host.cloud.stop();
        // Host.cloud is stopped, and silent is a socket on port 18090 that sends nothing back.
        ServerSocket silent = new ServerSocket(18090, 1, InetAddress.getByName("localhost"));
        login("ann@example.com", "secret");
        // accept waits for the app's request to connect, then the connection is closed without an
        // answer. dialogMessage then waits for the message that follows.
        silent.accept().close();
        silent.close();
        assertEquals("Server busy", dialogMessage());
    }

    @Test
    public void anAddressInRowOneLogsInAtStartWithTheEarlierAccount() {
        register("ann@example.com", "secret");
        MainActivity first = login("ann@example.com", "secret");
        assertEquals(BluetoothScan.class, opened(first));
        // With a device row stored through ItemDAO, the next MainActivity goes to BluetoothScan
        // without a login tap and sets CloudParameter.fastlogin.
        ItemDAO.insert(new Item(0, "014433221100", "", "2", "0"));
        MainActivity[] second = new MainActivity[1];
        // Opening the screen is itself the held step, because the automatic login sends its
        // request while the screen is being set up.
        beforeCloudReplies(() -> second[0] = open(MainActivity.class));
        assertEquals(BluetoothScan.class, opened(second[0]));
        assertTrue(CloudParameter.fastlogin);
    }

    @Test
    public void theFacebookButtonStartsFacebookLoginAndItsResultRegistersOrLogsIn() throws Exception {
        MainActivity main = open(MainActivity.class);
        main.findViewById(R.id.fblogin).performClick();
        assertEquals(FacebookActivity.class, opened(main));

        CloudParameter.emailcld = "fb@example.com";
        Runnable facebookResult = facebookResult(main);
        beforeCloudReplies(() -> new Thread(facebookResult).start());
        assertEquals(BluetoothScan.class, opened(main));
        // A Facebook sign-up is stored with type 1. Running the same runnable again meets an
        // existing account and still reaches BluetoothScan.
        assertEquals("1", Host.cloud.members.get("fb@example.com").get("type"));
        beforeCloudReplies(() -> new Thread(facebookResult).start());
        assertEquals(BluetoothScan.class, opened(main));
    }

    @Test
    public void forgotPasswordAnswersForKnownAndUnknownEmails() {
        register("ann@example.com", "secret");
        Forgot forgot = open(Forgot.class);
        ((EditText) forgot.findViewById(R.id.forgotemail)).setText("ann@example.com");
        beforeCloudReplies(() -> forgot.findViewById(R.id.sendlayout).performClick());
        assertEquals(forgot.getString(R.string.sendtext), dialogMessage());
        latestDialog().dismiss();
        ((EditText) forgot.findViewById(R.id.forgotemail)).setText("bob@example.com");
        beforeCloudReplies(() -> forgot.findViewById(R.id.sendlayout).performClick());
        assertEquals("account not found", dialogMessage());
    }

    @Test
    public void signUpNeedsMatchingPasswordsAndANewEmail() {
        Signup signup = open(Signup.class);
        ((EditText) signup.findViewById(R.id.signemail)).setText("new@example.com");
        ((EditText) signup.findViewById(R.id.signpwd)).setText("one");
        ((EditText) signup.findViewById(R.id.signpwdcfm)).setText("two");
        // Mismatched passwords are refused before any request is sent, which is why there is no
        // beforeCloudReplies and Host.cloud gets no member.
        signup.findViewById(R.id.signuplayout).performClick();
        assertEquals("Error", latestDialog().getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        assertNull(Host.cloud.members.get("new@example.com"));

        ((EditText) signup.findViewById(R.id.signpwdcfm)).setText("one");
        beforeCloudReplies(() -> signup.findViewById(R.id.signuplayout).performClick());
        assertEquals(BluetoothScan.class, opened(signup));
        assertEquals("one", Host.cloud.members.get("new@example.com").get("pwd"));

        // Submitting the same form again now meets an email that already exists.
        beforeCloudReplies(() -> signup.findViewById(R.id.signuplayout).performClick());
        assertEquals("repeat account", dialogMessage());
    }
}

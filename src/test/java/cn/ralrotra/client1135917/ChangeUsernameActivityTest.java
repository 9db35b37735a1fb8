/*
 * Types a password and a new name into ChangeUsernameActivity, taps confirm and waits for a toast,
 * then checks what was stored. On success, the new name and a fresh login string must go into the
 * login preferences and URLParam.LoginStr, and the screen must finish. A wrong password, an empty
 * name or a failed connection must toast the reason and leave the screen open with nothing saved.
 */
package cn.ralrotra.client1135917;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import cn.ralrotra.client1135917.api.URLParam;
import cn.ralrotra.client1135917.api.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Changing the user name. */
@RunWith(RobolectricTestRunner.class)
public class ChangeUsernameActivityTest extends ServerTest {
    /**
     * The change completes off the main thread, so the helper waits for the first toast before
     * returning.
     */
    private ChangeUsernameActivity confirm(String password, String newName) throws Exception {
        ChangeUsernameActivity activity = Robolectric.buildActivity(ChangeUsernameActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.cpwd)).setText(password);
        ((EditText) activity.findViewById(R.id.newname)).setText(newName);
        activity.findViewById(R.id.mnameconfirm).performClick();
        await(() -> ShadowToast.getLatestToast() != null);
        return activity;
    }

    @Test
    public void newNameIsStoredAndTheScreenFinishes() throws Exception {
        String oldLogin = User.register(context, "alice", "secret", null, null).LoginStr;
        // The activity acts on the account whose login string is in URLParam.LoginStr.
        URLParam.LoginStr = oldLogin;
        ChangeUsernameActivity activity = confirm("secret", "alicia");
        // Finishing may come after the toast, so it is awaited on its own.
        await(activity::isFinishing);
        assertEquals("user name changed", ShadowToast.getTextOfLatestToast());
        SharedPreferences login = context.getSharedPreferences("login", Context.MODE_PRIVATE);
        assertEquals("alicia", login.getString("username", null));
        assertEquals(URLParam.LoginStr, login.getString("loginstr", null));
        // A rename issues a new login string, different from the one register gave.
        assertNotEquals(oldLogin, URLParam.LoginStr);
        assertTrue(User.login(context, "alicia", "secret").Status.Status);
    }

    @Test
    public void refusalsAndErrorsToastAndStay() throws Exception {
        URLParam.LoginStr = User.register(context, "alice", "secret", null, null).LoginStr;
        ChangeUsernameActivity wrong = confirm("wrong", "alicia");
        assertEquals("wrong password", ShadowToast.getTextOfLatestToast());
        assertFalse(wrong.isFinishing());
        // The toast is reset so the next confirm waits for its own toast rather than returning on
        // the previous one.
        ShadowToast.reset();
        ChangeUsernameActivity empty = confirm("secret", "");
        assertEquals("empty user name", ShadowToast.getTextOfLatestToast());
        assertFalse(empty.isFinishing());
        ShadowToast.reset();
        // Pointing the HTTP proxy at port 1 makes the connection fail; the toast shows the
        // exception text, which mentions the refusal.
        System.setProperty("http.proxyPort", "1");
        ChangeUsernameActivity offline = confirm("secret", "alicia");
        assertTrue(ShadowToast.getTextOfLatestToast().contains("refused"));
        assertFalse(offline.isFinishing());
        // No failed attempt may have stored a user name.
        assertNull(context.getSharedPreferences("login", Context.MODE_PRIVATE).getString("username", null));
    }
}

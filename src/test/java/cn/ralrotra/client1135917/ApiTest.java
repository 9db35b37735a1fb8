/*
 * Calls the API client classes against the local server that ServerTest starts, and checks what
 * each reply carries. It covers registration and login, automatic registration, password change,
 * and the shared query string. It also covers image fetching and scaling, URL building, notices,
 * and the update and callback replies. Every test begins with URLParam.LoginStr empty and a new
 * data folder.
 */
package cn.ralrotra.client1135917;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import cn.ralrotra.client1135917.api.Model;
import cn.ralrotra.client1135917.api.URLParam;
import cn.ralrotra.client1135917.api.User;
import cn.ralrotra.client1135917.api.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The API client against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ApiTest extends ServerTest {
    @Test
    public void registerRefusesATakenNameAndLoginChecksThePassword() throws Exception {
        // A successful registration must hand back a non-empty login string, which later calls use
        // to identify the account.
        Model.LoginStatusInfo reg = User.register(context, "alice", "secret", "13800000000", "a@example.org");
        assertTrue(reg.Status.Status);
        assertFalse(reg.LoginStr.isEmpty());
        // A second registration under a taken name fails even when phone and mail are null, and
        // the reason comes back in ReturnCode.
        Model.LoginStatusInfo again = User.register(context, "alice", "other", null, null);
        assertFalse(again.Status.Status);
        assertEquals("user name taken", again.Status.ReturnCode);

        Model.LoginStatusInfo login = User.login(context, "alice", "secret");
        assertTrue(login.Status.Status);
        assertFalse(login.LoginStr.isEmpty());
        // A wrong password gives a false Status, not an exception.
        assertFalse(User.login(context, "alice", "wrong").Status.Status);
    }

    @Test
    public void autoRegisterMakesANewAccountNamedFromDevName() throws Exception {
        Model.AutoRegStatusInfo first = User.UserAutoReg(context);
        // Two automatic registrations in a row must give two different names, both starting with
        // the DevName string resource, and the returned password must work for login.
        Model.AutoRegStatusInfo second = User.UserAutoReg(context);
        assertTrue(first.Status.Status);
        assertTrue(first.UserName.startsWith(context.getString(R.string.DevName)));
        assertNotEquals(first.UserName, second.UserName);
        assertTrue(User.login(context, second.UserName, second.PassWord).Status.Status);
    }

    @Test
    public void passwordChangeChecksTheOldPassword() throws Exception {
        // UserPswEdit acts on the account named by URLParam.LoginStr, so the login string from
        // register is put there first.
        URLParam.LoginStr = User.register(context, "bob", "old", null, null).LoginStr;
        // After the refused change, the correct old password still works, which shows that a wrong
        // old password changes nothing.
        assertFalse(User.UserPswEdit(context, "wrong", "new").Status);
        assertTrue(User.UserPswEdit(context, "old", "new").Status);
        assertFalse(User.login(context, "bob", "old").Status.Status);
        assertTrue(User.login(context, "bob", "new").Status.Status);
    }

    @Test
    public void paramRestoresTheLoginStringFromPrefs() {
        // With LoginStr emptied by ServerTest, Param has to restore it from the loginstr key of
        // the login preferences file.
        context.getSharedPreferences("login", Context.MODE_PRIVATE).edit().putString("loginstr", "abc123").commit();
        String param = URLParam.Param(context);
        assertEquals("abc123", URLParam.LoginStr);
        assertTrue(param.contains("&EncryptUserInfo=abc123&"));
        assertTrue(param.endsWith("&SCID=" + context.getString(R.string.SCID)));
        // With an empty second argument, APIURL gives the bare API base with no trailing slash.
        assertEquals("http://api.appvendor.example", URLParam.APIURL(context, ""));
    }

    @Test
    public void imagesAreScaledToLimitWidthOrShownAsTheyAre() throws Exception {
        // With LimitWidth 50, the 200x100 image comes back at 50x25, keeping its 2:1 ratio.
        Bitmap scaled = Utility.ImageShow(context, "a.png", 50);
        assertEquals(50, scaled.getWidth());
        assertEquals(25, scaled.getHeight());
        // Without a limit, the image keeps its full 200x100 size.
        assertEquals(200, Utility.ImageShow(context, "a.png").getWidth());
        assertEquals(100, Utility.GetImage(context, "a", "png").getHeight());

        // There are three URL forms. Name plus extension goes to imagedown on the API host. A
        // width, or a width and a height, goes to ImageShow on the image host with the path in U.
        // An encoded absolute URL is decoded and returned as it is.
        assertEquals("http://api.appvendor.example/utility/imagedown.ashx?p=a&e=png", Utility.GetImageShowURL(context, "a", "png"));
        assertTrue(Utility.GetImageShowURL(context, "a.png", 50).startsWith("http://apiimg.appvendor.example/utility/ImageShow.ashx?LimitWidth=50&U=a.png&"));
        assertTrue(Utility.GetImageShowURL(context, "a.png", 50, 20).startsWith("http://apiimg.appvendor.example/utility/ImageShow.ashx?LimitWidth=50&LimitHeight=20&U=a.png&"));
        assertEquals("http://img.appvendor.example/b.png", Utility.GetImageShowURL(context, "http%3A%2F%2Fimg.appvendor.example%2Fb.png", 50, 20));
    }

    @Test
    public void notifyGivesTheNewestNoticeAfterLastID() throws Exception {
        write("notify.txt", "first\nsecond\nthird\n");
        Model.NotifyInfo notice = Utility.Notify(context, "1");
        assertTrue(notice.Status.Status);
        assertEquals("3", notice.LastID);
        assertEquals("third", notice.Content);
        assertFalse(Utility.Notify(context, "3").Status.Status);
    }

    @Test
    public void updateAndNetCallBackAnswerFromTheServer() throws Exception {
        // The version goes on the first line and the download URL on the second.
        write("version.txt", "2.1\nhttp://down.appvendor.example/client.apk\n");
        Model.UpdateInfo update = Utility.Update(context);
        assertEquals("2.1", update.Version);
        assertEquals("http://down.appvendor.example/client.apk", update.URL);
        // Only a true Status is checked for NetCallBack.
        assertTrue(Utility.NetCallBack(context, "http://www.example.org/", 1).Status.Status);
    }
}

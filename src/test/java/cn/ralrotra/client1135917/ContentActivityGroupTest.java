/*
 * Starts ContentActivityGroup with an MItem or a ZIDInfo extra and checks its tab bar. There must
 * be one GridView cell per ActionItem, and the DefaultAction item must be embedded at start and
 * coloured navitempressColor. Tapping an ActionID 1 tab must switch the embedded screen. Other
 * tabs must start ActionHandle's view intent, and tab icons must load from IMG, falling back to
 * the icon drawable on failure.
 */
package cn.ralrotra.client1135917;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralrotra.client1135917.api.Model;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;

import java.io.Serializable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The tab host. */
@RunWith(RobolectricTestRunner.class)
public class ContentActivityGroupTest extends ServerTest {
    @Before
    public void hostWithoutSdkSandboxActivities() {
        FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl();
        flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
        ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
    }

    private static Model.ActionItem item(int actionId, String name, String url, String img, boolean isDefault) {
        Model.ActionItem item = new Model.ActionItem();
        item.ActionID = actionId;
        item.ActionName = name;
        item.URL = url;
        item.IMG = img;
        item.DefaultAction = isDefault;
        return item;
    }

    /**
     * The chain setup().visible() runs the full lifecycle and attaches the window, so the GridView
     * lays out its cells before getChildAt is used.
     */
    private ContentActivityGroup start(String extra, Serializable items) {
        Intent intent = new Intent(context, ContentActivityGroup.class).putExtra(extra, items);
        return Robolectric.buildActivity(ContentActivityGroup.class, intent).setup().visible().get();
    }

    private static View tab(ContentActivityGroup group, int index) {
        return ((GridView) group.findViewById(R.id.TopBar)).getChildAt(index);
    }

    /** The embedded screen's window: a root namespace, which the container's own look-ups skip. */
    private static View embedded(ContentActivityGroup group) {
        // A tab switch must replace the embedded view, not add a second one beside it.
        assertEquals(1, group.container.getChildCount());
        return group.container.getChildAt(0);
    }

    private int background(View tab) {
        // Tab backgrounds must be plain ColorDrawables, or this cast throws.
        return ((ColorDrawable) tab.getBackground()).getColor();
    }

    @Test
    public void mitemTabsEmbedTheDefaultAndSwitchOnTap() throws Exception {
        Model.MItem mitem = new Model.MItem();
        mitem.ActionItems.add(item(1, "Name", "", "", false));
        // The default is the second item, so tab 1 is highlighted and embedded first, as
        // subActivity1; embedded ids follow the tab index.
        mitem.ActionItems.add(item(1, "Rename", "", "", true));
        mitem.ActionItems.add(item(7, "Site", "http://www.example.org/", "", false));
        ContentActivityGroup group = start("mitem", mitem);
        GridView bar = (GridView) group.findViewById(R.id.TopBar);
        assertEquals(3, bar.getChildCount());
        assertEquals("Site", ((TextView) tab(group, 2).findViewById(R.id.tabtext)).getText().toString());
        View first = embedded(group);
        assertNotNull(first.findViewById(R.id.cpwd));
        assertEquals("subActivity1", group.getLocalActivityManager().getCurrentId());
        int pressed = context.getResources().getColor(R.color.navitempressColor);
        assertEquals(pressed, background(tab(group, 1)));

        tab(group, 0).performClick();
        // The switch completes on the main looper, so the test idles it until tab 0 shows the
        // pressed colour.
        await(() -> background(tab(group, 0)) == pressed);
        assertEquals("subActivity0", group.getLocalActivityManager().getCurrentId());
        View second = embedded(group);
        // A different tab id embeds a new view, even for the same activity class.
        assertNotSame(first, second);
        assertNotNull(second.findViewById(R.id.cpwd));

        tab(group, 2).performClick();
        // An item whose ActionID is not 1 starts an outside activity and leaves the embedded view
        // exactly as it was.
        Intent view = shadowOf(group).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("http://www.example.org/"), view.getData());
        assertEquals(10239, view.getFlags());
        assertSame(second, embedded(group));
    }

    @Test
    public void zidinfoItemsGiveTheTabsAndTheirImages() throws Exception {
        Model.ZIDInfo zidinfo = new Model.ZIDInfo();
        // The first icon exists on the server and loads 200 pixels wide; the second does not, so
        // its ImageView gets R.drawable.icon.
        zidinfo.ActionItems.add(item(1, "Name", "", "http://img.appvendor.example/a.png", true));
        zidinfo.ActionItems.add(item(1, "Broken", "", "http://img.appvendor.example/none.png", false));
        ContentActivityGroup group = start("zidinfo", zidinfo);
        assertEquals(2, ((GridView) group.findViewById(R.id.TopBar)).getChildCount());
        assertEquals("Broken", ((TextView) tab(group, 1).findViewById(R.id.tabtext)).getText().toString());
        ImageView loaded = (ImageView) tab(group, 0).findViewById(R.id.tabicon);
        ImageView broken = (ImageView) tab(group, 1).findViewById(R.id.tabicon);
        // Icons download on their own threads, so the checks poll until both tabs have settled.
        await(() -> loaded.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) loaded.getDrawable()).getBitmap().getWidth() == 200
                && shadowOf(broken.getDrawable()).getCreatedFromResId() == R.drawable.icon);
    }
}

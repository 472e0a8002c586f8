/*
 * Robolectric tests of the share screen, reached the same way a user reaches it. open() signs up a
 * new user, opens product 1003's detail screen, authorises, taps share, and builds ShareActivity
 * from the intent that the detail screen started. It reuses the steps from GoodDetailActivityTest.
 * One test covers the shown text, picking images and saving them to the pictures folder, and the
 * error toasts for a missing permission and an image that cannot be fetched. The other covers
 * copying the text and sharing to two apps that install() registers partway through.
 */
package com.zenredor.mz.product;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;

import com.zenredor.mz.R;
import com.zenredor.mz.ui.activity.GoodDetailActivity;
import com.zenredor.mz.ui.activity.ShareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import static com.zenredor.mz.TestSupport.server;
import static com.zenredor.mz.TestSupport.signUpAndStore;
import static com.zenredor.mz.TestSupport.texts;
import static com.zenredor.mz.TestSupport.waitForStarted;
import static com.zenredor.mz.TestSupport.waitUntil;
import static com.zenredor.mz.product.GoodDetailActivityTest.authorise;
import static com.zenredor.mz.product.GoodDetailActivityTest.install;
import static com.zenredor.mz.product.GoodDetailActivityTest.loaded;
import static com.zenredor.mz.product.GoodDetailActivityTest.res;
import static com.zenredor.mz.product.GoodDetailActivityTest.shown;
import static com.zenredor.mz.product.GoodDetailActivityTest.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
    /**
     * The text placed on the clipboard for product 1003, with a blank line before the final line
     * that carries the share code.
     */
    static final String TEXT = "无线蓝牙耳机\n【在售价】 99.00元\n【券后价】 69.00元\n【下载悦享再省】 12.80元\n\n复制这条信息￥QwE789￥,打开【手机淘宝】 即可查看";

    // shares product 1003 from its detail screen
    static ShareActivity open() {
        signUpAndStore();
        GoodDetailActivity d = GoodDetailActivityTest.open(1003).get();
        shown(d, "无线蓝牙耳机");
        // Authorising first is needed; without it the share tap shows the promotion dialog and
        // starts nothing.
        authorise(d, R.id.tv_share);
        tap(d.findViewById(R.id.tv_share));
        return Robolectric.buildActivity(ShareActivity.class, waitForStarted(d)).setup().get();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi") // a 1080x1920 phone
    public void showsShareAndSavesChosenImages() {
        ShareActivity s = open();
        // Texts 3 to 8 are six views: the ￥12.80 amount, then the five non-empty lines of TEXT.
        // The blank line has no view of its own, which is why it is dropped before comparing.
        assertEquals("￥12.80\n" + TEXT.replace("\n\n", "\n"), String.join("\n", texts(s.getWindow().getDecorView()).subList(3, 9)));
        loaded(s.findViewById(R.id.iv_main));
        int on = R.mipmap.share_select, off = R.mipmap.share_unselect;
        // The main image starts selected; tapping it unselects it.
        tap(s.findViewById(R.id.iv_main));
        assertEquals(off, res(s.findViewById(R.id.iv_sel_main)));
        tap(s.findViewById(R.id.ll_save));
        assertEquals("请先选择图片", ShadowToast.getTextOfLatestToast());
        // Tapping the mark itself also toggles the selection, here back on.
        tap(s.findViewById(R.id.iv_sel_main));
        assertEquals(on, res(s.findViewById(R.id.iv_sel_main)));

        RecyclerView.LayoutManager grid = ((RecyclerView) s.findViewById(R.id.recycler_img)).getLayoutManager();
        assertEquals(6, grid.getItemCount());
        // At this screen size all six cells are laid out at once, which is why the test pins the
        // qualifiers.
        for (int i = 0; i < 6; i++) assertNotNull("cell " + i + " laid out", grid.findViewByPosition(i));
        loaded(grid.findViewByPosition(5).findViewById(R.id.iv_img));
        // Cell 0 is turned on by tapping the cell and off again through its mark, while cells 1
        // and 4 are turned on, giving off, on, off, off, on, off.
        tap(grid.findViewByPosition(0));
        tap(grid.findViewByPosition(1).findViewById(R.id.iv_sel));
        tap(grid.findViewByPosition(4));
        tap(grid.findViewByPosition(0).findViewById(R.id.iv_sel));
        int[] marks = new int[6];
        for (int i = 0; i < 6; i++) marks[i] = res(grid.findViewByPosition(i).findViewById(R.id.iv_sel));
        assertArrayEquals(new int[]{off, on, off, off, on, off}, marks);

        tap(s.findViewById(R.id.ll_save));
        // Saving without storage permission shows a toast and writes nothing.
        assertEquals("保存图片需要打开权限", ShadowToast.getTextOfLatestToast());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        tap(s.findViewById(R.id.ll_save));
        waitUntil(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        // Three files: the main image plus cells 1 and 4, each with content.
        assertEquals(3, saved.length);
        for (File file : saved) assertTrue(file.length() > 0);
        HashMap<String, Object> missing = new HashMap<>(); // an image that can't be fetched
        missing.put("imgUrls", new ArrayList<>(Collections.singletonList("http://127.0.0.1:" + server().port() + "/img/none.png")));
        // A second share screen whose only image URL the server cannot serve, so saving it ends
        // with the failure toast.
        s = Robolectric.buildActivity(ShareActivity.class, new Intent(s, ShareActivity.class).putExtra("data", missing)).setup().get();
        tap(s.findViewById(R.id.ll_save));
        waitUntil(() -> "保存失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void copiesAndSharesToQQAndWeChat() {
        ShareActivity s = open();
        ClipboardManager clip = s.getSystemService(ClipboardManager.class);
        tap(s.findViewById(R.id.tv_copy));
        // Copying puts exactly TEXT on the clipboard and shows the saved card.
        assertEquals(TEXT, clip.getText().toString());
        assertEquals(View.VISIBLE, s.findViewById(R.id.card_saved).getVisibility());
        String[] names = {"QQ", "微信"}, packages = {"com.tencent.mobileqq", "com.tencent.mm"};
        int[] buttons = {R.id.ll_qq, R.id.ll_wx};
        for (int i = 0; i < 2; i++) {
            // Emptying the clipboard each round shows that sharing itself copies the text again.
            clip.setText("");
            tap(s.findViewById(R.id.ll_share));
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(popup.isShowing());
            tap(popup.getContentView().findViewById(buttons[i]));
            // With the target package missing, only a toast appears and nothing is copied or
            // started.
            assertEquals("请先安装" + names[i], ShadowToast.getTextOfLatestToast());
            install(packages[i]);
            tap(s.findViewById(R.id.ll_share));
            // The taps go through the popup obtained above, after share was tapped again.
            tap(popup.getContentView().findViewById(buttons[i]));
            assertEquals(TEXT, clip.getText().toString());
            // The started intent targets the package that was just installed.
            assertEquals(packages[i], shadowOf(s).getNextStartedActivity().getComponent().getPackageName());
        }
    }
}

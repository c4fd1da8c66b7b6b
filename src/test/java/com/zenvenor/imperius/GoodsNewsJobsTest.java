package com.zenvenor.imperius;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.youth.banner.Banner;
import com.zenvenor.imperius.acitivty.GoodsInfoActivity;
import com.zenvenor.imperius.acitivty.MainActivity;
import com.zenvenor.imperius.acitivty.NewsInfoActivity;
import com.zenvenor.imperius.acitivty.PlayVideoActivity;
import com.zenvenor.imperius.acitivty.WebviewActivity;
import com.zenvenor.imperius.fragment.MainFragment;
import com.zenvenor.imperius.fragment.NewsFragment;
import com.zenvenor.imperius.fragment.NewsFragment1;
import com.zenvenor.imperius.fragment.NewsFragment2;
import com.zenvenor.imperius.fragment.NewsFragment3;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/** The home feed, goods details, banners and news. */
public class GoodsNewsJobsTest extends AppTestBase {
    private static final String FILES = "http://127.0.0.1:8080/files/";

    @Before
    public void login() {
        loginAs("13800000002");
    }

    /** The home tab shows the banner row and the goods rows; a row opens its goods; pulling up past pageTotal stops. */
    @Test
    public void homeFeedLoadsAndStopsPastPageTotal() {
        MainActivity main = open(MainActivity.class);
        ListView list = waitForFeed(main);
        Banner banner = (Banner) list.getChildAt(0).findViewById(R.id.banner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(2, banner.getAdapter().getCount());

        tap(list, 1);
        Intent intent = started(main);
        assertEquals(GoodsInfoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("id", 0));

        pullUp(main, list);
        assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
        assertEquals(5, list.getAdapter().getCount());
    }

    /** Pulled down past twice the header's height, then back up a little, the feed stays on the header side. */
    @Test
    public void pullDownStaysOnHeaderSide() {
        MainActivity main = open(MainActivity.class);
        waitForFeed(main);
        View feed = main.findViewById(R.id.upToRefreshView);
        // the finger goes twice as far each move, as the pull slows down, then 10px back up
        int[] ys = new int[16];
        for (int i = 0; i < 15; i++) {
            ys[i] = 40 << i;
        }
        ys[15] = ys[14] - 10;
        drag(feed, false, ys);
        int twice = 2 * (Integer) field(feed, "mHeaderViewHeight");
        assertTrue(feed.getScrollY() < 0 && feed.getScrollY() >= -twice);
    }

    /** Without banners, the first row is goods, and a pull-down shows the goods once. */
    @Test
    public void feedWithoutBannersRefreshesOnce() {
        ((List<?>) field(field(server, "s"), "banners")).clear();
        MainActivity main = open(MainActivity.class);
        final ListView list = (ListView) main.findViewById(R.id.can_content_view);
        waitUntil(() -> list.getAdapter().getCount() == 4);
        final Object first = list.getAdapter().getItem(0);
        fragment(main, MainFragment.class).onHeaderRefresh(null);
        waitUntil(() -> list.getAdapter().getCount() == 4 && list.getAdapter().getItem(0) != first);
    }

    /** Recreating the home screen brings back one of each tab it had, and one news sub-tab. */
    @Test
    public void recreateKeepsOneOfEachTab() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        click(c.get(), R.id.rb_2);
        fragment(c.get(), NewsFragment3.class);
        c.recreate();
        assertEquals(2, tabs(c.get().getSupportFragmentManager()));
        assertEquals(1, tabs(fragment(c.get(), NewsFragment.class).getChildFragmentManager()));
    }

    private static int tabs(FragmentManager fm) {
        int tabs = 0;
        for (Fragment f : fm.getFragments()) {
            tabs += f.getId() == R.id.fragment_content ? 1 : 0;
        }
        return tabs;
    }

    /** A news request that fails after the user has left still just toasts. */
    @Test
    public void newsFailingAfterLeavingToasts() {
        final ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class);
        failLater(() -> {
            c.setup();
            click(c.get(), R.id.rb_2);
            fragment(c.get(), NewsFragment3.class);
            click(c.get(), R.id.radio1);
            click(c.get(), R.id.radio2);
            fragment(c.get(), NewsFragment2.class);
            c.pause().stop().destroy();
        }, () -> assertEquals("服务器连接失败", waitForToast()));
    }

    /** Goods details show the name, the price and the HTML content of goods/getGoodsById. */
    @Test
    public void goodsInfoShowsNameAndPrice() {
        ActivityController<GoodsInfoActivity> c = Robolectric.buildActivity(GoodsInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GoodsInfoActivity.class).putExtra("id", 3)).setup();
        final GoodsInfoActivity info = c.get();
        waitUntil(new Condition() {
            public boolean holds() {
                return text(info, R.id.name).length() > 0;
            }
        });
        assertEquals("蚕丝美白面膜", text(info, R.id.name));
        assertEquals("￥158.0元", text(info, R.id.price));
        WebView content = (WebView) info.findViewById(R.id.content);
        assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data.contains("每盒10片，单价158元"));
        // the banner's timer ends with the screen
        c.pause().stop().destroy();
        assertThrows(IllegalStateException.class, () -> ((Timer) field(info, "timer")).schedule(new TimerTask() {
            public void run() {
            }
        }, 1));
    }

    /** A banner click opens NewsInfoActivity with the banner's id, which shows that article. */
    @Test
    public void bannerOpensItsNewsArticle() {
        MainActivity main = open(MainActivity.class);
        ListView list = waitForFeed(main);
        Banner banner = (Banner) list.getChildAt(0).findViewById(R.id.banner);
        banner.getChildAt(1).performClick();
        Intent intent = started(main);
        assertEquals(NewsInfoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(3, intent.getIntExtra("id", 0));

        final NewsInfoActivity news = open(NewsInfoActivity.class, intent);
        waitUntil(new Condition() {
            public boolean holds() {
                return text(news, R.id.name).length() > 0;
            }
        });
        assertEquals("新品发布会", text(news, R.id.name));
    }

    /** The news sub-tabs list their type, newest first; a type-1 row opens its url, a type-3 row nothing. */
    @Test
    public void newsTabsListTheirType() {
        MainActivity main = open(MainActivity.class);
        click(main, R.id.rb_2);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = waitForRows(main, "门店风采", "新品发布会");
        View multi = list.getAdapter().getView(1, null, list);
        assertEquals(View.GONE, list.getAdapter().getView(0, multi, list).findViewById(R.id.gridview).getVisibility());
        tap(list, 0);
        assertNull(started(main));

        click(main, R.id.radio1);
        list = waitForRows(main, "代理政策说明", "公司简介");
        final NewsFragment1 news = fragment(main, NewsFragment1.class);
        loadMoreFails(news, news::onLoadMore);
        tap(list, 1);
        Intent intent = started(main);
        assertEquals(WebviewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(FILES + "about.html", intent.getStringExtra("url"));
    }

    /** A type-2 (video) row opens PlayVideoActivity with the video's url. */
    @Test
    public void videoRowOpensPlayer() {
        MainActivity main = open(MainActivity.class);
        click(main, R.id.rb_2);
        shadowOf(Looper.getMainLooper()).idle();
        click(main, R.id.radio2);
        tap(waitForRows(main, "产品使用视频"), 0);
        Intent intent = started(main);
        assertEquals(PlayVideoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(FILES + "intro.mp4", intent.getStringExtra("url"));
    }

    /** NewsInfoActivity with an id shows that article's title, time and content. */
    @Test
    public void newsInfoShowsArticle() {
        final NewsInfoActivity news = open(NewsInfoActivity.class, new Intent().putExtra("id", 2));
        waitUntil(new Condition() {
            public boolean holds() {
                return text(news, R.id.name).length() > 0;
            }
        });
        assertEquals("新闻详情", text(news, R.id.title));
        assertEquals("产品使用视频", text(news, R.id.name));
        assertTrue(text(news, R.id.time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        WebView content = (WebView) news.findViewById(R.id.content);
        assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data.contains(FILES + "intro.mp4"));
    }

    /** Waits for the home feed: the banner row and the four goods of the seed. */
    private static ListView waitForFeed(Activity main) {
        final ListView list = (ListView) main.findViewById(R.id.can_content_view);
        waitUntil(new Condition() {
            public boolean holds() {
                return list.getAdapter().getCount() == 5;
            }
        });
        return list;
    }

    private static void tap(ListView list, int position) {
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
    }

    /** Drags the feed up from its last row and lets go, as the user does to load more. */
    private static void pullUp(Activity main, ListView list) {
        list.setSelection(list.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        drag(main.findViewById(R.id.upToRefreshView), true, 300, 280, 220, 160, 100, 40);
    }

    /** Waits until the shown news list's rows have these titles, and gives the list. */
    private static ListView waitForRows(final Activity main, String... titles) {
        final List<String> expected = Arrays.asList(titles);
        final ListView[] shown = new ListView[1];
        waitUntil(new Condition() {
            public boolean holds() {
                shown[0] = shownList(main.getWindow().getDecorView());
                return shown[0] != null && titles(shown[0]).equals(expected);
            }
        });
        return shown[0];
    }

    private static ListView shownList(View v) {
        if (v.getId() == R.id.can_content_view && v.isShown()) {
            return (ListView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView found = shownList(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            titles.add(((TextView) row.findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }
}

/*
 * Robolectric tests for the team screens, rankings, the Mine tab and grade applications, run
 * against the test server behind the AppTestBase helpers. Each test logs in by phone, opens a
 * screen, waits for the asynchronous load with waitUntil and asserts the rendered text. Some tests
 * first change server state with post, and several read it back through appUser. The private
 * helpers at the end read list rows by building each row with the adapter's getView, so they check
 * what the adapter draws for a position and not what is on screen.
 */
package com.zenvenor.imperius;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenvenor.imperius.acitivty.AgentDataActivity;
import com.zenvenor.imperius.acitivty.ApplyLevelActivity;
import com.zenvenor.imperius.acitivty.BelongsActivity;
import com.zenvenor.imperius.acitivty.MainActivity;
import com.zenvenor.imperius.acitivty.MyAgentActivity;
import com.zenvenor.imperius.acitivty.RankingActivity;
import com.zenvenor.imperius.acitivty.SelectProfessionalActivity;
import com.zenvenor.imperius.acitivty.ShenPiActivity;
import com.zenvenor.imperius.acitivty.ShenPiInfoActivity;
import com.zenvenor.imperius.bean.MyAgencyItem;
import com.zenvenor.imperius.datewheelview.WheelView;
import com.zenvenor.imperius.fragment.MineFragment;
import com.zenvenor.imperius.fragment.RankingFragment;
import com.zenvenor.imperius.fragment.ShenPiFragment1;
import com.zenvenor.imperius.fragment.ShenPiFragment2;
import com.zenvenor.imperius.fragment.ShenPiFragment3;
import com.zenvenor.imperius.view.DateTimeDialog;
import com.zenvenor.imperius.view.VerticalViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** Team, rankings, the Mine tab and grade applications. */
public class TeamJobsTest extends AppTestBase {

    /** My direct downline with totals, both sort tabs, and me in the header. */
    @Test
    public void myAgentListsDownline() {
        // Seeds an order of 30 of goods 3 before anyone logs in; the 30包 expected for 李娜 below
        // matches that count.
        post("order/addOrder", "{\"userId\":\"3\",\"receiveId\":\"6\",\"orderGoods\":\"[{\\\"goodsId\\\":3,\\\"count\\\":30}]\","
                + "\"expressNo\":\"SF1\",\"money\":\"100\",\"type\":\"1\"}");
        loginAs("13800000001");
        MyAgentActivity a = open(MyAgentActivity.class);
        // Position 0 of this adapter is the header, which carries the team size, so agents start
        // at position 1 and rows waits for at least two rows beyond the header.
        ListView list = rows(a, 2);
        assertEquals("总部团队", text(a, R.id.title));
        assertEquals("5人", text(list.getAdapter().getView(0, null, list), R.id.renshu));
        assertEquals("李娜 30包 1人", agent(list, 1));
        assertEquals("张伟 13包 2人", agent(list, 2));
        // radio2 re-sorts the list asynchronously, so the test polls until 张伟 comes first instead
        // of asserting straight away.
        click(a, R.id.radio2);
        waitUntil(() -> agent(list, 1).startsWith("张伟"));
        assertEquals("李娜 30包 1人", agent(list, 2));
    }

    /** A downline agent's data is edited (an address from the picker too) and saved; the agent comes back with it. */
    @Test
    public void agentDataEditsAndReturnsAgent() {
        loginAs("13800000002");
        MyAgentActivity list = open(MyAgentActivity.class);
        ListView lv = rows(list, 2);
        // Position 1 is the first agent after the header; started gives the intent the list
        // launched, which is then opened by hand.
        lv.performItemClick(null, 1, 0);
        Intent intent = started(list);
        assertEquals(1, intent.getIntExtra("type", 0));
        AgentDataActivity a = open(AgentDataActivity.class, intent);
        assertEquals("电话：13800000004", text(a, R.id.phone));
        assertEquals(View.VISIBLE, a.findViewById(R.id.edit).getVisibility());
        click(a, R.id.edit);
        type(a, R.id.edit_name, "王芳芳");
        type(a, R.id.edit_remark, "老客户");
        assertEquals("浙江  宁波", text(a, R.id.edit_address));
        click(a, R.id.edit_address);
        // The address picker is shown as a popup window, so its content is taken from the
        // application's latest popup.
        View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((WheelView) picker.findViewById(R.id.wheel_province)).setCurrentItem(9); // 江苏
        ((WheelView) picker.findViewById(R.id.wheel_city)).setCurrentItem(4); // 苏州
        // Confirming writes province and city back into the field, joined by two spaces.
        picker.findViewById(R.id.address_sure).performClick();
        assertEquals("江苏  苏州", text(a, R.id.edit_address));
        click(a, R.id.edit_save);
        assertEquals("修改成功", waitForToast());
        // The saved agent travels back as the serializable "obj" extra with result code 1; the
        // list uses both fields below.
        assertEquals(1, shadowOf(a).getResultCode());
        Intent back = shadowOf(a).getResultIntent();
        MyAgencyItem item = (MyAgencyItem) back.getSerializableExtra("obj");
        assertEquals("老客户", item.getAliasName());
        assertEquals("王芳芳", item.getNick());
        // Delivers the saved result to the list as if the agent screen had returned, so row 1 is
        // redrawn with the new nick.
        shadowOf(list).receiveResult(intent, 1, back);
        assertEquals("王芳芳 0包 0人", agent(lv, 1));
        // appUser logs in again on the server, which shows the nick reached the stored record and
        // not only the screen.
        assertEquals("王芳芳", appUser("13800000004").get("nick").getAsString());
        // A fresh list opens the same agent again to show that province and city were stored; the
        // item joins them with one space here.
        MyAgentActivity again = open(MyAgentActivity.class);
        ListView lv2 = rows(again, 2);
        lv2.performItemClick(null, 1, 0);
        Intent second = started(again);
        MyAgencyItem saved = (MyAgencyItem) second.getSerializableExtra("obj");
        assertEquals("江苏 苏州", saved.getProvince() + " " + saved.getCity());
        // the list reloads while the agent is open: the answer finds no row to replace, and the list stays as loaded
        Object loaded = field(again, "mAllList");
        again.onRefresh();
        waitUntil(() -> field(again, "mAllList") != loaded);
        shadowOf(again).receiveResult(second, 1, back);
        assertEquals("王芳芳 0包 0人", agent(lv2, 1));
    }

    /** The professions, grouped by initial, and the one tapped is returned. */
    @Test
    public void selectProfessionReturnsChoice() {
        loginAs("13800000002");
        SelectProfessionalActivity a = open(SelectProfessionalActivity.class);
        // Every child view is built and counted, and the 教师 row is kept while its group header is
        // checked to be J.
        ExpandableListView lv = (ExpandableListView) a.findViewById(R.id.listview);
        ExpandableListAdapter ad = lv.getExpandableListAdapter();
        int children = 0;
        View teacher = null;
        for (int g = 0; g < ad.getGroupCount(); g++) {
            for (int c = 0; c < ad.getChildrenCount(g); c++) {
                children++;
                View row = ad.getChildView(g, c, false, null, lv);
                if ("教师".equals(((TextView) row.findViewById(R.id.name)).getText().toString())) {
                    assertEquals("J", ad.getGroup(g));
                    teacher = row;
                }
            }
        }
        // 15 professions spread over 11 initial groups.
        assertEquals(15, children);
        assertEquals(11, ad.getGroupCount());
        // Tapping the child row itself returns the name with result code 1 and finishes the
        // screen.
        teacher.performClick();
        assertEquals(1, shadowOf(a).getResultCode());
        assertEquals("教师", shadowOf(a).getResultIntent().getStringExtra("name"));
        assertTrue(a.isFinishing());
    }

    /** My parent's team; a row opens the agent's data read-only. */
    @Test
    public void belongsListsParentsTeam() {
        // This user's parent owns 张伟's team, as the title shows.
        loginAs("13800000004");
        BelongsActivity a = open(BelongsActivity.class);
        ListView lv = rows(a, 2);
        assertEquals("张伟的团队", text(a, R.id.title));
        assertEquals("王芳 0包 0人", agent(lv, 1));
        assertEquals("刘洋 0包 0人", agent(lv, 2));
        // Position 2 is the second agent after the header.
        lv.performItemClick(null, 2, 0);
        AgentDataActivity data = open(AgentDataActivity.class, started(a));
        assertEquals("姓名：刘洋", text(data, R.id.name2));
        // Opened from this list, the data screen is read-only: the edit button and the phone are
        // hidden.
        assertEquals(View.GONE, data.findViewById(R.id.edit).getVisibility());
        assertEquals(View.GONE, data.findViewById(R.id.phone).getVisibility());
    }

    /** The Ranking tab's top 3 of my team and of my parent's team, with their sizes. */
    @Test
    public void rankingTabShowsTopThree() {
        // The code must be requested first so that server.lastCode has one for this phone and
        // type; the change then moves user 3 under the account whose referral code is 100002.
        post("register/getCode", "{\"phone\":\"13800000003\",\"type\":4}");
        post("personal/changeParent", "{\"userId\":\"3\",\"newPcode\":\"100002\",\"phone\":\"13800000003\",\"code\":\""
                + server.lastCode("13800000003", 4) + "\"}");
        loginAs("13800000003");
        View v = tab(open(MainActivity.class), R.id.rb_4, RankingFragment.class).getView();
        // name5 is waited on as the last board text to fill.
        waitUntil(() -> !text(v, R.id.name5).isEmpty());
        // The first board is my own team and the second my parent's team, each with its head
        // count.
        assertEquals("李娜的团队 1", text(v, R.id.layout_name1) + " " + text(v, R.id.layout_count1));
        assertEquals("陈静 0包", text(v, R.id.name2) + " " + text(v, R.id.total_count2));
        assertEquals("张伟的团队 4", text(v, R.id.layout_name2) + " " + text(v, R.id.layout_count2));
        assertEquals("李娜 6包", text(v, R.id.name5) + " " + text(v, R.id.total_count5));
        assertEquals("陈静 0包", text(v, R.id.name6) + " " + text(v, R.id.total_count6));
        assertEquals("王芳 0包", text(v, R.id.name4) + " " + text(v, R.id.total_count4));
    }

    /** The product sales ranking; the title bar's date view opens the date filter. */
    @Test
    public void productRankingWithDateFilter() {
        loginAs("13800000002");
        RankingActivity a = open(RankingActivity.class);
        // rows waits for four rows here because this list has no header before position 0.
        ListView lv = rows(a, 4);
        assertEquals("玫瑰精华面膜 35包", goods(lv, 0));
        assertEquals("蚕丝美白面膜 26包", goods(lv, 1));
        // The index column counts from 1, so the fourth row shows 4.
        View fourth = lv.getAdapter().getView(3, null, lv);
        assertEquals("4", ((TextView) fourth.findViewById(R.id.index)).getText().toString());
        click(a, R.id.date);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup instanceof DateTimeDialog && popup.isShowing());
        DateTimeDialog dialog = (DateTimeDialog) popup;
        // Confirming without a start time only toasts and leaves the popup open.
        dialog.getContentView().findViewById(R.id.sure_time2).performClick();
        assertEquals("请选择开始时间", ShadowToast.getTextOfLatestToast());
        dialog.startTime.setText("2000-01-01");
        dialog.endTime.setText("2000-01-31");
        dialog.getContentView().findViewById(R.id.sure_time2).performClick();
        // No sales fall in the chosen range, so the counts drop to 0 and the popup closes.
        waitUntil(() -> goods(lv, 0).equals("玫瑰精华面膜 0包"));
        assertTrue(!popup.isShowing());
        // a pull-down keeps the chosen range
        Object filtered = field(a, "mAllList");
        a.onRefresh();
        waitUntil(() -> field(a, "mAllList") != filtered);
        assertEquals("玫瑰精华面膜 0包", goods(lv, 0));
    }

    /** The Mine tab's first page: nick, grade badge, teams, downline size, referral code. */
    @Test
    public void mineProfileCard() {
        loginAs("13800000002");
        // tab clicks the radio button and returns the fragment shown for it.
        View v = tab(open(MainActivity.class), R.id.rb_5, MineFragment.class).getView();
        ImageView grade = (ImageView) v.findViewById(R.id.iv_grade);
        // The badge becomes visible only after the profile has loaded.
        waitUntil(() -> grade.getVisibility() == View.VISIBLE);
        assertEquals(R.mipmap.grade_s, badge(grade));
        assertEquals("张伟", text(v, R.id.nickname));
        assertEquals("张伟的团队", text(v, R.id.my_agent_tip));
        assertEquals("总部团队", text(v, R.id.suo_shu_team));
        assertEquals("2位", text(v, R.id.person_num));
        assertEquals("100002", text(v, R.id.recode));
        // The S-grade apply button is hidden for a user who already has S.
        assertEquals(View.GONE, v.findViewById(R.id.apply).getVisibility());
    }

    /** The menu's item11 turns to the Mine tab's second page: score list and total, sales ranking. */
    @Test
    public void mineScoresAndRanking() {
        loginAs("13800000002");
        MainActivity m = open(MainActivity.class);
        // item11 switches to the Mine tab and scrolls its vertical pager; 600 ms of idle main
        // looper lets that run.
        menu(m, R.id.item11);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(((android.widget.RadioButton) m.findViewById(R.id.rb_5)).isChecked());
        View v = fragment(m, MineFragment.class).getView();
        View pager = v.findViewById(R.id.vertical_viewpager);
        View window = m.getWindow().getDecorView();
        // Draws the whole window once onto an offscreen bitmap before reading the scroll; a scroll
        // offset equal to the pager's height means the second page is showing.
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
        assertEquals(pager.getHeight(), pager.getScrollY());
        waitUntil(() -> !text(v, R.id.jifen).isEmpty());
        // A total of 40 over the three seeded score entries.
        assertEquals("40", text(v, R.id.jifen));
        ListView scores = (ListView) v.findViewById(R.id.listview);
        assertEquals(3, scores.getAdapter().getCount());
        View first = scores.getAdapter().getView(0, null, scores);
        assertEquals("发货奖励 +10", text(first, R.id.remark) + " " + text(first, R.id.core));
        ListView ranking = (ListView) v.findViewById(R.id.can_content_view);
        waitUntil(() -> ranking.getAdapter().getCount() == 4);
        assertEquals("玫瑰精华面膜 35包", goods(ranking, 0));
        // radio2 swaps the score layout for the sales ranking layout.
        v.findViewById(R.id.radio2).performClick();
        assertEquals(View.VISIBLE, v.findViewById(R.id.layout2).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.layout1).getVisibility());
    }

    /** The score list's scroll listener looks at the score list, not the ranking beside it. */
    @Test
    public void scoreListScrollLooksAtScoreList() {
        // Adds seven copies of the first score to the server's list, so with the three seeded
        // entries the score list has 10 rows, enough to scroll.
        List<Object> scores = (List<Object>) field(field(server, "s"), "scores");
        for (int i = 0; i < 7; i++) {
            scores.add(scores.get(0));
        }
        loginAs("13800000002");
        MainActivity m = open(MainActivity.class);
        menu(m, R.id.item11);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        MineFragment mine = fragment(m, MineFragment.class);
        // mListView2 is the score list read by the listener under test.
        ListView list = (ListView) field(mine, "mListView2");
        waitUntil(() -> list.getAdapter().getCount() == 10);
        // Shows the ranking page beside it, so both lists exist while the listener runs.
        mine.getView().findViewById(R.id.radio2).performClick();
        // Selecting the last row scrolls the score list, which the next assertion checks.
        list.setSelection(9);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list.getFirstVisiblePosition() > 0);
        VerticalViewPager pager = (VerticalViewPager) field(mine, "verticalViewPager");
        // The flag is reset and the idle callback is called directly; with the score list scrolled
        // past its first row the callback must leave the flag false.
        pager.isTuch = false;
        ((AbsListView.OnScrollListener) field(list, "mOnScrollListener")).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertFalse(pager.isTuch);
    }

    /** One tap applies for S grade; the upline finds it pending. */
    @Test
    public void applyForSGrade() {
        loginAs("13800000004");
        View v = tab(open(MainActivity.class), R.id.rb_5, MineFragment.class).getView();
        // The button is enabled because this user holds no S grade.
        assertTrue(v.findViewById(R.id.apply).isEnabled());
        v.findViewById(R.id.apply).performClick();
        assertEquals("申请成功", waitForToast());
        // A pending S request is stored on the server as sGrade 1.
        assertEquals(1, appUser("13800000004").get("sGrade").getAsInt());
        // Logging in again makes Mine read the updated user, which now shows the button as already
        // applied and disabled.
        loginAs("13800000004");
        View again = tab(open(MainActivity.class), R.id.rb_5, MineFragment.class).getView();
        assertEquals("已申请", text(again, R.id.apply));
        assertTrue(!again.findViewById(R.id.apply).isEnabled());
        loginAs("13800000002");
        // 13800000002 is the upline here; the new request is the first of at least two pending
        // ones.
        ListView pending = applies(open(ShenPiActivity.class), ShenPiFragment1.class, 2);
        assertEquals("姓名：王芳 申请级别：S级", apply(pending, 0));
    }

    /** The menu's item10 opens the level application; it is filed with the upline. */
    @Test
    public void applyForLevel() {
        // item10 starts the level application screen, which is opened from the started intent.
        loginAs("13800000006");
        MainActivity m = open(MainActivity.class);
        menu(m, R.id.item10);
        ApplyLevelActivity a = open(ApplyLevelActivity.class, started(m));
        click(a, R.id.grade_c);
        type(a, R.id.tel, "13800000006");
        type(a, R.id.content, "本月出货达标");
        click(a, R.id.save);
        // Saving toasts and closes the form.
        assertEquals("申请已提交", waitForToast());
        assertTrue(a.isFinishing());
        // The C request is filed with this applicant's upline, found in the first approval tab.
        loginAs("13800000003");
        ListView pending = applies(open(ShenPiActivity.class), ShenPiFragment1.class, 1);
        assertEquals("姓名：陈静 申请级别：C级", apply(pending, 0));
    }

    /** The three approval tabs; approving the pending S application makes the applicant S grade. */
    @Test
    public void reviewApplications() {
        // radio2 shows the approved tab and radio3 the rejected tab.
        loginAs("13800000001");
        ShenPiActivity a = open(ShenPiActivity.class);
        click(a, R.id.radio2);
        assertEquals("姓名：张伟 申请级别：A级", apply(applies(a, ShenPiFragment2.class, 1), 0));
        click(a, R.id.radio3);
        ListView rejected = applies(a, ShenPiFragment3.class, 1);
        assertEquals("姓名：李娜 申请级别：A级", apply(rejected, 0));
        // A rejected application opens with its reject note shown and the decision buttons hidden.
        rejected.performItemClick(null, 0, 0);
        ShenPiInfoActivity done = open(ShenPiInfoActivity.class, started(a));
        assertEquals(View.VISIBLE, done.findViewById(R.id.reject_tv).getVisibility());
        assertEquals(View.GONE, done.findViewById(R.id.bottom_layout).getVisibility());
        click(a, R.id.radio1);
        // For each tab, dragging the refresh view upward through these points asks for another
        // page; loadMoreFails expects that request to fail.
        for (Class<? extends Fragment> tab : Arrays.asList(ShenPiFragment1.class, ShenPiFragment2.class, ShenPiFragment3.class)) {
            Fragment list = fragment(a, tab);
            final View refresh = list.getView().findViewById(R.id.refresh);
            loadMoreFails(list, () -> drag(refresh, true, 300, 280, 220, 160, 100, 40));
        }
        // Approving the first pending S request sets user 3's sGrade to 2.
        assertEquals("已同意", decide(a, 0, R.id.agree));
        assertEquals(2, appUser("13800000003").get("sGrade").getAsInt());
    }

    /** An approval list whose request fails after the user has left still just toasts. */
    @Test
    public void applicationsFailingAfterLeavingToast() {
        loginAs("13800000001");
        // The controller is built but not created, so failLater can run setup, open the list and
        // destroy the activity before the failed answer arrives.
        final ActivityController<ShenPiActivity> c = Robolectric.buildActivity(ShenPiActivity.class);
        failLater(() -> {
            c.setup();
            fragment(c.get(), ShenPiFragment1.class);
            c.pause().stop().destroy();
        }, () -> assertEquals("服务器连接失败", waitForToast()));
    }

    /** Hidden team rule: for pcode 080577 or user 1, menu item6, Mine's team and the Ranking tab's second board do nothing. */
    @Test
    public void belongsTeamHiddenForRootAndItsChildren() {
        // Only 13800000004 expects BelongsActivity; for the other two, all three entries start
        // nothing and the board is hidden.
        for (String phone : new String[]{"13800000001", "13800000002", "13800000004"}) {
            loginAs(phone);
            String belongs = phone.equals("13800000004") ? BelongsActivity.class.getName() : null;
            MainActivity m = open(MainActivity.class);
            menu(m, R.id.item6);
            assertEquals(belongs, startedName(m));
            // Mine's team entry must start the same screen as the menu item.
            tab(m, R.id.rb_5, MineFragment.class).getView().findViewById(R.id.suo_shu_team).performClick();
            assertEquals(belongs, startedName(m));
            View board = tab(m, R.id.rb_4, RankingFragment.class).getView().findViewById(R.id.layout2);
            // The second ranking board is shown only when the team may be opened.
            assertEquals(belongs == null ? View.GONE : View.VISIBLE, board.getVisibility());
            board.performClick();
            assertEquals(belongs, startedName(m));
        }
    }

    /** Grade badges: sGrade 2 shows S whatever the letter; otherwise A..E show their badge; Mine reads the local sGrade. */
    @Test
    public void gradeBadges() {
        // Row 0 is the header with the signed-in user's own badge; agents follow.
        loginAs("13800000001");
        ListView lv = rows(open(MyAgentActivity.class), 2);
        assertEquals(R.mipmap.grade_s, badge(lv, 0));
        assertEquals(R.mipmap.grade_s, badge(lv, 1));
        assertEquals(R.mipmap.grade_b, badge(lv, 2));
        loginAs("13800000002");
        lv = rows(open(MyAgentActivity.class), 2);
        assertEquals(R.mipmap.grade_c, badge(lv, 1));
        assertEquals(R.mipmap.grade_d, badge(lv, 2));
        loginAs("13800000003");
        // This user has one agent after the header row.
        lv = rows(open(MyAgentActivity.class), 1);
        assertEquals(R.mipmap.grade_b, badge(lv, 0));
        assertEquals(R.mipmap.grade_e, badge(lv, 1));
        // Approves the S application on the server without logging in again, so Mine still shows B
        // from the session's copy of the user.
        post("personal/checkApplyGrade", "{\"id\":\"1\",\"status\":\"2\"}");
        View v = tab(open(MainActivity.class), R.id.rb_5, MineFragment.class).getView();
        ImageView grade = (ImageView) v.findViewById(R.id.iv_grade);
        waitUntil(() -> grade.getVisibility() == View.VISIBLE);
        assertEquals(R.mipmap.grade_b, badge(grade));
    }

    /** The server's grade rules: S refused goes back to 0 and may be asked again; a granted grade is set; no double S request. */
    @Test
    public void gradeDecisionRules() {
        loginAs("13800000001");
        // Refusing the first pending S request puts user 3 back to sGrade 0.
        assertEquals("已拒绝", decide(open(ShenPiActivity.class), 0, R.id.reject));
        assertEquals(0, appUser("13800000003").get("sGrade").getAsInt());
        // After a refusal a new request succeeds, a second one is refused as pending, and a user
        // who is already S cannot ask.
        assertEquals("申请成功", msg(post("personal/applySgrade", "{\"userId\":3}")));
        assertEquals("已申请", msg(post("personal/applySgrade", "{\"userId\":3}")));
        assertEquals("已是S级", msg(post("personal/applySgrade", "{\"userId\":2}")));
        loginAs("13800000002");
        ShenPiActivity a = open(ShenPiActivity.class);
        // The pending B request of 王芳 is waiting for 13800000002.
        assertEquals("姓名：王芳 申请级别：B级", apply(applies(a, ShenPiFragment1.class, 1), 0));
        assertEquals("已同意", decide(a, 0, R.id.agree));
        // Granting a letter grade sets it without touching sGrade.
        assertEquals("B", appUser("13800000004").get("grade").getAsString());
        assertEquals(0, appUser("13800000004").get("sGrade").getAsInt());
    }

    /**
     * Gives the class name of the screen last started from a, or null when nothing was started, so
     * the loop can compare against a null expectation.
     */
    private static String startedName(android.app.Activity a) {
        Intent next = started(a);
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * Header views are subtracted, so n counts only real rows; the list is returned once enough
     * have loaded.
     */
    private static ListView rows(android.app.Activity a, int n) {
        ListView lv = (ListView) a.findViewById(R.id.can_content_view);
        int headers = lv.getHeaderViewsCount();
        waitUntil(() -> lv.getAdapter().getCount() - headers >= n);
        return lv;
    }

    /**
     * The view found under id must be a TextView, or the cast throws.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Name, packs and team size of a MyAgent/Belongs row as the adapter draws it. */
    private static String agent(ListView lv, int position) {
        // Passing null as the convert view makes the adapter build a fresh row each call;
        // positions count header views.
        View row = lv.getAdapter().getView(position, null, lv);
        return text(row, R.id.name) + " " + text(row, R.id.total_count) + " " + text(row, R.id.renshu);
    }

    /**
     * Name and count of a product ranking row.
     */
    private static String goods(ListView lv, int position) {
        View row = lv.getAdapter().getView(position, null, lv);
        return text(row, R.id.name) + " " + text(row, R.id.count);
    }

    /**
     * Applicant name and requested level of an approval row.
     */
    private static String apply(ListView lv, int position) {
        View row = lv.getAdapter().getView(position, null, lv);
        return text(row, R.id.name) + " " + text(row, R.id.level);
    }

    /**
     * Gives the resource id the drawable was created from, so it can be compared with the mipmap
     * ids.
     */
    private static int badge(ImageView v) {
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    /**
     * Builds the row at position and reads the badge of its grade image.
     */
    private static int badge(ListView lv, int position) {
        return badge((ImageView) lv.getAdapter().getView(position, null, lv).findViewById(R.id.iv_grade));
    }

    /**
     * The radio click must come first so the asked-for fragment is the one shown.
     */
    private static <T extends Fragment> T tab(MainActivity m, int radio, Class<T> c) {
        click(m, radio);
        return fragment(m, c);
    }

    /** Opens the main menu and taps one of its items. */
    private static void menu(MainActivity m, int item) {
        // The menu button opens a popup; the item is found in the latest popup's content.
        click(m, R.id.menu_bt);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
    }

    /**
     * Approval lists have no header, so the count is compared with n directly.
     */
    private static ListView applies(ShenPiActivity a, Class<? extends Fragment> tab, int n) {
        ListView lv = (ListView) fragment(a, tab).getView().findViewById(R.id.listview);
        waitUntil(() -> lv.getAdapter().getCount() >= n);
        return lv;
    }

    /** Opens a pending application from the first tab and taps agree or reject; gives the toast. */
    private static String decide(ShenPiActivity a, int position, int button) {
        // Waiting for position + 1 rows makes sure the row to tap exists.
        applies(a, ShenPiFragment1.class, position + 1).performItemClick(null, position, 0);
        ShenPiInfoActivity info = open(ShenPiInfoActivity.class, started(a));
        click(info, button);
        String toast = waitForToast();
        // Either decision closes the detail screen.
        assertTrue(info.isFinishing());
        return toast;
    }

    /**
     * Logs in on the server with the phone and password 123456 and returns the data.appUser object
     * of the answer, the user as stored.
     */
    private static JsonObject appUser(String phone) {
        String answer = post("register/login2", "{\"phone\":\"" + phone + "\",\"password\":\"123456\"}");
        return JsonParser.parseString(answer).getAsJsonObject().getAsJsonObject("data").getAsJsonObject("appUser");
    }

    /**
     * Reads the top-level msg field of a server answer.
     */
    private static String msg(String answer) {
        return JsonParser.parseString(answer).getAsJsonObject().get("msg").getAsString();
    }
}

/*
 * Robolectric tests that drive the discover tab and the organisation screens against a stub
 * server, whose store the tests read and change directly. The home and enter helpers sign in a
 * fresh member, wait for the home header, reload it, and tap its organisation entry. The entry's
 * label and target screen follow the member's organisation code and status, so tests change the
 * member before calling enter. Tests that shrink or grow shared store lists lock the store and
 * restore those lists in finally, so later tests see the usual discover items and organisations.
 */
package com.alritor.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.alritor.mobile.activity.AllOrganizationActivity;
import com.alritor.mobile.activity.AuthenticationActivity;
import com.alritor.mobile.activity.AuthenticationApplyActivity;
import com.alritor.mobile.activity.DiscoverActivity;
import com.alritor.mobile.activity.MyOrganizationActivity;
import com.alritor.mobile.activity.MyOrganizationRankingActivity;
import com.alritor.mobile.activity.PayHomeActivity;
import com.alritor.mobile.activity.PersonalPageActivity;
import com.alritor.mobile.activity.WebViewActivity;
import com.alritor.mobile.domain.Discover;
import com.alritor.stubserver.DiscoverItem;
import com.alritor.stubserver.Member;
import com.alritor.stubserver.Store;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Issue 9: the discover tab, joining or applying for an organisation, my organisation and its ranking. */
public class OrganizationDiscoverTest extends AppTestBase {

	/** A 1x1 PNG, the identity photo. */
	private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";

	private static ListView list(Activity activity) {
		return (ListView) activity.findViewById(R.id.list);
	}

	/**
	 * Counts rows without the list's header: the discover list's adapter item 1 is the same item
	 * that row 0 binds.
	 */
	private static int count(Activity activity) {
		return rows(list(activity)).getCount();
	}

	/** The texts of the list's row, as its adapter binds it. */
	private static String row(Activity activity, int position) {
		// A null convertView makes the adapter inflate a fresh row, so the texts read are exactly
		// what it binds for that position.
		ListView list = list(activity);
		return texts(rows(list).getView(position, null, list));
	}

	/** The home tab of a new member, its header in from the server. */
	private static PayHomeActivity home(String phone, String org, String status) {
		// The balance of "10" is what the header wait below looks for ("10.00元").
		Member me = signInNew(phone, "10");
		// Code and status are set before the tab opens, so the header's first load already
		// reflects them.
		me.organizationCode = org;
		me.organizationStatus = status;
		final PayHomeActivity home = (PayHomeActivity) openTab(tabs, "payHomeIntent");
		idleUntil("header", () -> text(home, R.id.blance_tv).equals("10.00元"));
		return home;
	}

	/** The home header loaded again (pull-down), then its organisation entry tapped. */
	private static void enter(PayHomeActivity home, String typename) {
		// Reloads the header so changes made to the member in the store since the last load show
		// up.
		home.onRefresh();
		// Waiting for the label makes sure the tap routes by the new status rather than a stale
		// header.
		idleUntil("header " + typename, () -> text(home, R.id.typename_tv).equals(typename));
		tap(home, R.id.bottom_linearlayout);
	}

	@Test
	public void discoverListsItemsOpensPageAndShareRaisesForwardCount() {
		signInNew("13900000901", "0");
		final DiscoverActivity discover = (DiscoverActivity) openTab(tabs, "findActivityIntent");
		idleUntil("discover list", () -> count(discover) == 4);
		// The adapter's position 0 is the list header, so item 1 is the first discover entry.
		Discover first = (Discover) list(discover).getAdapter().getItem(1);
		assertEquals("新店开业：南塘烘焙", first.getTitle());
		final DiscoverItem item = server().store().discoverItem(first.getId());
		// The server-side counter is read before sharing, so the test can check that one share
		// adds exactly one.
		final int before = item.forwardCount;
		// A row's texts are the title, the summary, "转发 " and the forward count, each followed by
		// a newline.
		assertEquals("新店开业：南塘烘焙\n面包兑换券上线，邀请好友一起领。\n转发 \n" + before + "\n", row(discover, 0));

		// Position 1 is the first entry, for the same header offset as above.
		list(discover).performItemClick(null, 1, 1);
		WebViewActivity page = next(WebViewActivity.class);
		assertEquals("新店开业：南塘烘焙", text(page, R.id.title_text_center));
		assertEquals(first.getContentUrl(), shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());

		// The share button on the page both raises the store's counter and makes the list show the
		// new count.
		tap(page, R.id.title_iv_right);
		idleUntil("forward count in the list", () -> ((Discover) list(discover).getAdapter().getItem(1)).getCount()
				.equals(String.valueOf(before + 1)));
		assertEquals(before + 1, item.forwardCount);
	}

	@Test
	public void discoverShowsItsCacheThenTheEmptyStateAndTapReloads() {
		signInNew("13900000902", "0");
		final DiscoverActivity tab = (DiscoverActivity) openTab(tabs, "findActivityIntent");
		idleUntil("discover list", () -> count(tab) == 4);
		List<DiscoverItem> all;
		// The list is copied and then cleared under the store's lock, so the server never answers
		// from a half-changed list.
		synchronized (server().store()) {
			all = new ArrayList<DiscoverItem>(server().store().discover);
			server().store().discover.clear();
		}
		final DiscoverActivity discover;
		try {
			// The activity is only created, and its list first shows the entries cached by the tab
			// opened above.
			discover = Robolectric.buildActivity(DiscoverActivity.class).create().get();
			assertEquals(4, count(discover)); // the cache, before the server answers
			idleUntil("no data", () -> discover.findViewById(R.id.loding_nodata).getVisibility() == View.VISIBLE);
			assertEquals(View.GONE, list(discover).getVisibility());
		} finally {
			// Restoring in finally keeps the four entries for later tests even when an assertion
			// above fails.
			synchronized (server().store()) {
				server().store().discover.addAll(all);
			}
		}
		// The no-data view reloads when tapped, and by now the server has the entries again.
		tap(discover, R.id.loding_nodata);
		idleUntil("reloaded list", () -> count(discover) == 4);
		assertEquals(View.VISIBLE, list(discover).getVisibility());
		assertEquals(View.GONE, discover.findViewById(R.id.loding_nodata).getVisibility());
	}

	@Test
	public void joinByInviteCodeShowsTheOrganisationOnHome() {
		// With no organisation, the header reads "申请企业/校园认证" and the entry opens the search
		// screen, which lists three organisations.
		PayHomeActivity home = home("13900000903", "", "");
		enter(home, "申请企业/校园认证");
		final AuthenticationActivity auth = next(AuthenticationActivity.class);
		idleUntil("organisations", () -> count(auth) == 3);

		((EditText) auth.findViewById(R.id.content_et)).setText("WZU888");
		tap(auth, R.id.search_btn);
		Dialog dialog = waitDialog("温州大学");
		assertTrue(texts(dialog.getWindow().getDecorView()).contains("2家特惠商户"));
		// Confirming joins at once: the server sets code ORG2 and status BUILD, and the screen
		// finishes.
		assertTrue(dialog.findViewById(R.id.btn_ok).performClick());
		waitToast("哆主，您已经成功加入组织!");
		assertTrue(auth.isFinishing());
		Member me = server().store().memberByPhone("13900000903");
		assertEquals("ORG2", me.organizationCode);
		assertEquals("BUILD", me.organizationStatus);

		// Once joined, the label is the organisation's name and the entry opens the member's own
		// organisation.
		enter(home, "温州大学");
		next(MyOrganizationActivity.class);
	}

	@Test
	public void searchNeedsTextAndAKnownCode() {
		PayHomeActivity home = home("13900000904", "", "");
		enter(home, "申请企业/校园认证");
		final AuthenticationActivity auth = next(AuthenticationActivity.class);
		idleUntil("organisations", () -> count(auth) == 3);

		tap(auth, R.id.search_btn);
		waitToast("请输入查询内容!");
		((EditText) auth.findViewById(R.id.content_et)).setText("NOSUCH");
		tap(auth, R.id.search_btn);
		waitToast("没有搜索到组织");
		assertEquals("", server().store().memberByPhone("13900000904").organizationStatus);

		// text typed without a search: the bottom of the list brings the next page of the list shown
		List<com.alritor.stubserver.Organization> added = new ArrayList<com.alritor.stubserver.Organization>();
		// Eight extra organisations plus the three stored make 11: a first page of 10 and a second
		// page of 1.
		for (int i = 0; i < 8; i++) {
			com.alritor.stubserver.Organization o = new com.alritor.stubserver.Organization();
			o.code = "ORG9" + i;
			o.name = "测试组织" + i;
			o.type = "ENTERPRISE";
			o.inviteCode = "T9040" + i;
			added.add(o);
		}
		synchronized (server().store()) {
			server().store().organizations.addAll(added);
		}
		try {
			((EditText) auth.findViewById(R.id.content_et)).setText("");
			idleUntil("page 1 of all", () -> count(auth) == 10);
			((EditText) auth.findViewById(R.id.content_et)).setText("WZU");
			// A 20000-pixel-tall layout lays out every row, so the list's last row is visible when
			// the idle scroll state arrives.
			list(auth).measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
			list(auth).layout(0, 0, 480, 20000);
			// The activity's listener is called directly with the idle state, which it treats as
			// reaching the bottom.
			auth.onScrollStateChanged(list(auth), android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			idleUntil("page 2 of all", () -> count(auth) == 11);
		} finally {
			synchronized (server().store()) {
				server().store().organizations.removeAll(added);
			}
		}
	}

	@Test
	public void applyWithIdentityPhotoPutsTheApplicationUnderReview() throws Exception {
		PayHomeActivity home = home("13900000905", "", "");
		enter(home, "申请企业/校园认证");
		tap(next(AuthenticationActivity.class), R.id.all_linearlayout);
		final AllOrganizationActivity all = next(AllOrganizationActivity.class);
		idleUntil("all organisations", () -> count(all) == 3);
		// Row 1 is 温州大学, as the apply screen's name confirms.
		View row = rows(list(all)).getView(1, null, list(all));
		assertTrue(row.findViewById(R.id.submit_button).performClick());

		final AuthenticationApplyActivity apply = next(AuthenticationApplyActivity.class);
		assertEquals("温州大学", text(apply, R.id.name_tv));
		assertEquals("2家特惠商户", text(apply, R.id.shopcount_tv));
		tap(apply, R.id.authentication_layout);
		// Robolectric only records the picker intent, so the test delivers the picked photo
		// itself.
		ShadowActivity.IntentForResult pick = shadowOf(apply).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// A real PNG file in the cache directory gives the apply screen a file Uri it can read and
		// upload.
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "identity.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			out.write(Base64.getDecoder().decode(PNG));
		}
		shadowOf(apply).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		// The upload leaves the member under review: code ORG2, status INIT and a non-empty
		// identity photo.
		idleUntil("under review", () -> text(apply, R.id.msg_tv).equals("身份照片已提交,认证审核中"));
		Member me = server().store().memberByPhone("13900000905");
		assertEquals("ORG2", me.organizationCode);
		assertEquals("INIT", me.organizationStatus);
		assertTrue(me.identityPic.length() > 0);

		// Status INIT labels the entry "审核中", and the apply screen it opens loads the organisation
		// applied for from the server.
		enter(home, "审核中");
		final AuthenticationApplyActivity again = next(AuthenticationApplyActivity.class);
		idleUntil("the organisation applied for", () -> text(again, R.id.name_tv).equals("温州大学"));
	}

	@Test
	public void myOrganisationShowsShopsSharesCodeAndRanking() {
		PayHomeActivity home = home("13900000906", "ORG1", "BUILD");
		enter(home, "温州云帆科技有限公司");
		final MyOrganizationActivity mine = next(MyOrganizationActivity.class);
		idleUntil("shops", () -> count(mine) == 3);
		assertTrue(row(mine, 0).startsWith("鹿城咖啡馆\n"));
		// The expected company total is the sum of totalSpending over every member of ORG1.
		List<Member> members = server().store().membersOf(server().store().organization("ORG1"));
		BigDecimal total = BigDecimal.ZERO;
		for (Member m : members)
			total = total.add(server().store().totalSpending(m));
		assertEquals("我的企业", text(mine, R.id.title_text_center));
		assertEquals("企业邀请码：", text(mine, R.id.type_tv));
		assertEquals("YF2024", text(mine, R.id.invitecode_tv));
		assertEquals(members.size() + "位成员\n查看排行版", text(mine, R.id.totalmember_tv));

		tap(mine, R.id.invitation_tv);
		waitToast("正在启动,请稍候");

		tap(mine, R.id.imageParent);
		final MyOrganizationRankingActivity ranking = next(MyOrganizationRankingActivity.class);
		assertEquals("企业消费总额: " + Store.money(total) + "元", text(ranking, R.id.totalamount_tv));
		// The rank is a positive whole number with no leading zero.
		assertTrue(text(ranking, R.id.myrank_tv).matches("我的排名: [1-9][0-9]*"));
		idleUntil("members", () -> count(ranking) == members.size());
		// Position 1 is the first member after the header; the personal page's phone extra names
		// the member shown as rank 1 in row 0.
		list(ranking).performItemClick(null, 1, 1);
		String phone = next(PersonalPageActivity.class).getIntent().getStringExtra("phone");
		assertTrue(row(ranking, 0).startsWith("1\n" + server().store().memberByPhone(phone).nickName + "\n"));

		// a ranking that fails to load shows the retry view; the tap that loads it hides the view
		Member me = server().store().memberByPhone("13900000906");
		// With status CANCEL the ranking fails to load; BUILD is restored before the retry tap.
		me.organizationStatus = "CANCEL";
		tap(mine, R.id.imageParent);
		final MyOrganizationRankingActivity retry = next(MyOrganizationRankingActivity.class);
		idleUntil("retry view", () -> retry.findViewById(R.id.loding_error).getVisibility() == View.VISIBLE);
		me.organizationStatus = "BUILD";
		tap(retry, R.id.loding_error);
		idleUntil("members again", () -> count(retry) == members.size());
		assertEquals(View.GONE, retry.findViewById(R.id.loding_error).getVisibility());
	}

	@Test
	public void homeRoutesByOrganisationStatus() {
		PayHomeActivity home = home("13900000907", "", "");
		Member me = server().store().memberByPhone("13900000907");
		enter(home, "申请企业/校园认证");
		next(AuthenticationActivity.class);

		// An application under review (INIT) routes to the apply screen without an "organization"
		// extra.
		me.organizationCode = "ORG3";
		me.organizationStatus = "INIT";
		enter(home, "审核中");
		assertFalse(next(AuthenticationApplyActivity.class).getIntent().hasExtra("organization"));

		// A rejected review labels the entry "审核失败" and still opens the apply screen.
		server().store().reviewOrganization(me, false);
		enter(home, "审核失败");
		next(AuthenticationApplyActivity.class);

		// Status goes back to INIT before the approval, so the approval starts from the same
		// under-review state; approved, ORG3 shows its name and opens my organisation.
		me.organizationStatus = "INIT";
		server().store().reviewOrganization(me, true);
		enter(home, "鹿城实验中学");
		next(MyOrganizationActivity.class);
	}
}

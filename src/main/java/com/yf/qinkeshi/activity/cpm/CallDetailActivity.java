/*
 * Shows paged call detail records for the cpId passed in the intent, in a one-column RecyclerView
 * with pull-to-refresh and load-more on scroll. updateRecyclerView fetches one page through
 * ECSService2 on an io thread and parses it into a RetTemplate holding a CallDetail list. On the
 * main thread the first reply builds the adapter and list setup, and later replies go to
 * adapter.updateList. A page holding exactly PAGE_COUNT records is taken as a sign that more may
 * follow. Pull-to-refresh resets the adapter and reloads the first page.
 */
package com.yf.qinkeshi.activity.cpm;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.yf.qinkeshi.R;
import com.yf.qinkeshi.activity.BaseActivity;
import com.yf.qinkeshi.activity.um.LoginActivity;
import com.yf.qinkeshi.adapter.CallDetailAdapter;
import com.yf.qinkeshi.common.ECSService2;
import com.yf.qinkeshi.domain.CallDetail;
import com.yf.qinkeshi.iaparam.RetTemplate;
import com.yf.qinkeshi.util.FindView;
import com.yf.qinkeshi.util.JacksonUtil;
import com.yf.qinkeshi.util.TitleBuilderUtil;
import com.yf.qinkeshi.view.DividerItemDecoration;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CallDetailActivity extends BaseActivity implements
		View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

	@FindView(R.id.rv_call_detail)
	private RecyclerView recyclerView;

	@FindView(R.id.swipe_refresh_layout)
	private SwipeRefreshLayout refreshLayout;

	/**
	 * Stays null until the first reply arrives; the subscriber and onRefresh test it to tell the
	 * first load from later ones.
	 */
	private CallDetailAdapter adapter;

	private GridLayoutManager mLayoutManager;

	/**
	 * Updated on every scroll and compared with the item count once scrolling stops.
	 */
	private int lastVisibleItem = 0;

	private List<String> list;

	/**
	 * Page size of 20, used both for requests and for the full-page test.
	 */
	private final int PAGE_COUNT;
	private Handler mHandler;
	{
		PAGE_COUNT = 20;
		mHandler = new Handler(Looper.getMainLooper());
	}
	private String cpId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_call_detail);
		Intent intent = getIntent();
		this.cpId = intent.getStringExtra("cpId");
		initRefreshLayout();// 初始化RefreshLayout
		// Requests the first page, positions 0 to 20.
		updateRecyclerView(0, PAGE_COUNT);
	}

	private void initData() {
		list = new ArrayList<>();
		for (int i = 1; i <= 40; i++) {
			list.add("条目" + i);
		}
	}

	private void initRefreshLayout() {
		new TitleBuilderUtil(this, R.id.call_detail).setLeftImageView(
				R.drawable.b_left).setLeftOnclickListener(this);
		refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light,
				android.R.color.holo_red_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_green_light);
		refreshLayout.setOnRefreshListener(this);
	}

	private void initRecyclerView(ArrayList<CallDetail> list) {
		// The last argument is true only when the first page came back full, for example 20 of 20
		// records.
		adapter = new CallDetailAdapter(list, this, list.size() == PAGE_COUNT);// 初始化RecyclerView
		// 设置RecyclerView样式为GridView效果
		mLayoutManager = new GridLayoutManager(this, 1);
		recyclerView.setLayoutManager(mLayoutManager);
		// 给RecyclerView设置adapter
		recyclerView.setAdapter(adapter);
		// 设置item动画
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		// 设置分割线
		recyclerView
				.addItemDecoration(new DividerItemDecoration(this, 1));
		// 设置滚动监听事件
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView,
					int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					// When scrolling stops, the next page is requested if the last item is
					// visible, or the one before it while adapter.isFadeTips() is true.
					if (!adapter.isFadeTips() && lastVisibleItem + 1 == adapter
							.getItemCount()) {

						updateRecyclerView(adapter.getRealLastPosition(),
								adapter.getRealLastPosition() + PAGE_COUNT);

					}
					if (adapter.isFadeTips() && lastVisibleItem + 2 == adapter
							.getItemCount()) {

						updateRecyclerView(adapter.getRealLastPosition(),
								adapter.getRealLastPosition() + PAGE_COUNT);

					}

				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
			}
		});
	}

	/**
	 * Copies the entries with index in [firstIndex, lastIndex) that exist; with 40 entries, (30,
	 * 50) yields the ten entries from index 30 to 39.
	 */
	private List<String> getDatas(int firstIndex, int lastIndex) {
		List<String> resList = new ArrayList<>();
		for (int i = firstIndex; i < lastIndex; i++) {
			if (i < list.size()) {
				resList.add(list.get(i));
			}

		}
		return resList;
	}

	private void updateRecyclerView(int fromIndex, int toIndex) {
		Observable.just("")
				.subscribeOn(Schedulers.io())
				.map(unused -> {
					// Only toIndex picks the page, by integer division: (0, 20) asks for page 0
					// and (20, 40) for page 1; a toIndex of 55 gives 55/20-1 = 1.
					String json = ECSService2.callDetailList(
							LoginActivity.getSessionId(), cpId, toIndex
                                    / PAGE_COUNT - 1, PAGE_COUNT);
					RetTemplate retTemplate = null;
					// A parse failure is logged and yields a null template, which the subscriber
					// handles like an empty reply.
					try {
						retTemplate = JacksonUtil.getObjMapperInst().readValue(
								json,
								new TypeReference<RetTemplate<ArrayList<CallDetail>>>
										() {
								});
					} catch (IOException e) {
						e.printStackTrace();
					}
					return retTemplate;
				})
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(retTemplate -> {
					// The spinner is stopped on every reply, successful or not.
					refreshLayout.setRefreshing(false);
					if (adapter == null) {
						// 初始化RecyclerView
						initRecyclerView(retTemplate != null
								&& retTemplate.getRetValue() != null
								? (ArrayList<CallDetail>) retTemplate.getRetValue()
								: new ArrayList<CallDetail>());
					} else {
						if (retTemplate != null && retTemplate.getRetValue() !=
								null) {
							// Passes the page together with whether it was full; a failed reply
							// passes null and false instead.
							adapter.updateList(
									(List<CallDetail>) retTemplate
									.getRetValue(),
									((List<CallDetail>) retTemplate.getRetValue
											()).size() == PAGE_COUNT);
						} else {
							adapter.updateList(null, false);
						}

					}
				});
	}

	@Override
	public void onRefresh() {
		refreshLayout.setRefreshing(true);
		if (adapter == null) {
			// The first page request is still pending; its reply stops the spinner.
			return;
		}
		// Clears the adapter's data before reloading from the first page.
		adapter.resetDatas();
		updateRecyclerView(0, PAGE_COUNT);
	}

	@Override
	public void onClick(View v) {
		// The title bar's left image is the only view registered with this listener here, so any
		// click closes the screen.
		CallDetailActivity.this.finish();
	}
}

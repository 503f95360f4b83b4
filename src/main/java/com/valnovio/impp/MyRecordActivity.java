/*
 * Drives the record screens from a calendar range and paged server queries. Each request goes to
 * UserService with a MyRecordHandler tagged with one of the kind constants, and every reply comes
 * back into onResult, which routes it by kind and then stops all four list spinners. start and end
 * are shared by the calendar and by the date-bounded queries. cardPage and detailPage hold the
 * page last asked for, so a reply knows whether to replace its rows or append to them. A delete
 * reply reloads the detail total and the first page of cards.
 */
package com.valnovio.impp;

import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.valnovio.impp.data.AppCard;
import com.valnovio.impp.data.Transaction;
import com.valnovio.impp.framework.IMPPTabItemActivity;
import com.valnovio.impp.helper.AmountFormat;
import com.valnovio.impp.user.UserService;
import com.valnovio.impp.view.CardRecordAdapter;
import com.valnovio.impp.view.CellClickListener;
import com.valnovio.impp.view.DateWidgetDayCell;
import com.valnovio.impp.view.DeleteListener;
import com.valnovio.impp.view.ListRefreshCallback;
import com.valnovio.impp.view.MyRecordDetailsView;
import com.valnovio.impp.view.RecordListAdapter;
import com.valnovio.impp.view.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * The "MyRecord" tab. Page 0 shows a month calendar for picking the date range, the total spent in
 * that range and the spending per card; a card tapped flips to page 1, that card's total and
 * payments, where a row swiped sideways can be deleted.
 */
public class MyRecordActivity extends IMPPTabItemActivity implements OnClickListener, OnItemClickListener,
		CellClickListener, ListRefreshCallback, DeleteListener {

	/**
	 * Tags that MyRecordHandler hands back to onResult so it can tell which request a reply
	 * answers; they must stay distinct.
	 */
	static final int TOTAL = 0, RECORDS = 1, DETAIL_TOTAL = 2, DETAIL = 3, DELETE = 4;
	/**
	 * Rows per server page, also used to work out the next page from the rows held: 23 rows held
	 * gives 23/10+1 = page 3.
	 */
	private static final int PAGE_SIZE = 10;

	private UserService service = UserService.getInstance();
	private ViewFlipper flipper;
	private TextView monthView;
	private LinearLayout calendarView;
	private TextView totalView;
	private XListView cardListView;
	private TextView titleView;
	private TextView detailTotalView;
	private MyRecordDetailsView detailsView;

	private ArrayList cards = new ArrayList();
	private ArrayList records = new ArrayList();
	private CardRecordAdapter cardAdapter;
	private RecordListAdapter recordAdapter;
	/**
	 * The page last requested for the card list, read when its reply arrives; detailPage plays the
	 * same role for the payments.
	 */
	private int cardPage;
	private int detailPage;
	/**
	 * The card whose payments page 1 shows; it is set in onItemClick and stays null until the
	 * first tap, and the detail loads and delete replies read it.
	 */
	private AppCard card;

	/**
	 * All dates are at midnight, as DateWidgetDayCell.getDate gives them. month is the first day of
	 * the month shown.
	 */
	private Calendar today;
	private Calendar month;
	private Calendar start;
	private Calendar end;
	/**
	 * After a first tap set the start, the next tap on a later day sets the end.
	 */
	private boolean pickEnd;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_record);

		flipper = (ViewFlipper) findViewById(R.id.recordFlipper);
		monthView = (TextView) findViewById(R.id.month);
		calendarView = (LinearLayout) findViewById(R.id.calendar);
		totalView = (TextView) findViewById(R.id.totalExpend);
		cardListView = (XListView) findViewById(R.id.cardList);
		titleView = (TextView) findViewById(R.id.title);
		detailTotalView = (TextView) findViewById(R.id.detailTotal);
		detailsView = (MyRecordDetailsView) findViewById(R.id.detailList);
		findViewById(R.id.prevMonth).setOnClickListener(this);
		findViewById(R.id.nextMonth).setOnClickListener(this);
		findViewById(R.id.headerLeftBtn).setOnClickListener(this);

		cardAdapter = new CardRecordAdapter(this, cards);
		cardListView.setAdapter(cardAdapter);
		cardListView.setPullLoadEnable(false);
		cardListView.setXListViewListener(this);
		cardListView.setOnItemClickListener(this);
		recordAdapter = new RecordListAdapter(this, records, this);
		detailsView.setAdapter(recordAdapter);
		detailsView.setPullLoadEnable(false);
		detailsView.setXListViewListener(this);

		Calendar now = Calendar.getInstance();
		// Only year, month and day are kept, so today sits at midnight and compares equal to a
		// cell's date.
		today = new GregorianCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
		// end starts as the same object as today; it is only reassigned, never changed in place.
		end = today;
		start = (Calendar) today.clone();
		start.set(Calendar.DAY_OF_MONTH, 1);
		// month and start begin as one object, which is why onClick clones month before moving it.
		month = start;
		showMonth();
		loadCards(1);
	}

	/**
	 * Six weeks from the Sunday before the month's first day. Days after today cannot be picked,
	 * and the days of the range are drawn selected.
	 */
	private void showMonth() {
		monthView.setText(month.get(Calendar.YEAR) + "年" + (month.get(Calendar.MONTH) + 1) + "月");
		calendarView.removeAllViews();
		int width = getResources().getDisplayMetrics().widthPixels / 7;
		Calendar day = (Calendar) month.clone();
		// Steps back to the Sunday on or before the first day: if the 1st is a Wednesday
		// (DAY_OF_WEEK 4), it adds SUNDAY(1) − 4 = −3 days.
		day.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - day.get(Calendar.DAY_OF_WEEK));
		LinearLayout week = new LinearLayout(this);
		for (int i = 0; i < 7; i++) {
			TextView name = new TextView(this);
			name.setText("日一二三四五六".substring(i, i + 1));
			name.setGravity(Gravity.CENTER);
			week.addView(name, width, LinearLayout.LayoutParams.WRAP_CONTENT);
		}
		calendarView.addView(week);
		// Six rows of seven cover any month, since a 31-day month that starts on a Saturday spans
		// six weeks.
		for (int row = 0; row < 6; row++) {
			week = new LinearLayout(this);
			for (int i = 0; i < 7; i++, day.add(Calendar.DAY_OF_MONTH, 1)) {
				DateWidgetDayCell cell = new DateWidgetDayCell(this, width, width * 2 / 3);
				cell.setData(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH),
						day.compareTo(today) == 0, month.get(Calendar.MONTH));
				// Days after today are still drawn, but they cannot be tapped.
				cell.setItemClickable(!day.after(today));
				// An inclusive test, so the start day and the end day are both drawn selected.
				cell.setSelected(!day.before(start) && !day.after(end));
				cell.setItemClick(this);
				week.addView(cell);
			}
			calendarView.addView(week);
		}
	}

	public void onCellClick(DateWidgetDayCell cell) {
		Calendar date = cell.getDate();
		// The first tap of a pick, or a tap earlier than start, begins a new range; otherwise the
		// tapped day only moves the end.
		if (!pickEnd || date.before(start))
			start = date;
		end = date;
		// This compares identity, so it is true only when this tap set start. For example, tap the
		// 5th: start = end = 5th, pickEnd true. Tap the 12th: end = 12th, pickEnd false. Tap the
		// 3rd: start = end = 3rd, pickEnd true.
		pickEnd = start == date;
		showMonth();
		loadCards(1);
	}

	private String date(Calendar day) {
		return new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
	}

	/**
	 * Page 1 also asks for the range's total.
	 */
	private void loadCards(int page) {
		cardPage = page;
		if (page == 1)
			service.getExpendTotal(date(start), date(end), new MyRecordHandler(this, TOTAL));
		// The card query sends only the page size and page number, not the range dates.
		service.getExpendRecords(PAGE_SIZE, page, new MyRecordHandler(this, RECORDS));
	}

	private void loadDetails(int page) {
		detailPage = page;
		if (page == 1)
			service.getExpendDetailTotal(card.getId(), date(start), date(end), new MyRecordHandler(this, DETAIL_TOTAL));
		service.getExpendDetail(card.getId(), date(start), date(end), PAGE_SIZE, page, new MyRecordHandler(this, DETAIL));
	}

	/**
	 * Page 1 replaces the rows. A later page is the one holding the next row, and the rows already
	 * held are skipped, since a delete shifts the server's pages.
	 */
	private static void addPage(ArrayList rows, int page, List items) {
		if (page == 1)
			rows.clear();
		// rows.size() % PAGE_SIZE rows of the reply are already held. Example: 20 rows held and
		// one deleted leaves 19, so onLoadMore asks for page 19/10+1 = 2. That page now holds the
		// shifted rows 11–20; 9 are skipped and only the last is appended. min keeps a short reply
		// from going out of range.
		rows.addAll(items.subList(Math.min(rows.size() % PAGE_SIZE, items.size()), items.size()));
	}

	void onResult(int kind, Message msg) {
		// what == 300 is treated as a failure, and the toast wording depends on whether the
		// request was a delete.
		if (msg.what == 300) {
			Toast.makeText(this, kind == DELETE ? "删除失败，请稍后再试" : "查询失败，请稍后再试", Toast.LENGTH_SHORT).show();
		} else if (kind == TOTAL || kind == DETAIL_TOTAL) {
			// Both totals are labelled with the current range; msg.obj is the amount string that
			// AmountFormat formats.
			String total = date(start) + " 至 " + date(end) + "  消费总额：" + AmountFormat.formatAmount((String) msg.obj) + "元";
			(kind == TOTAL ? totalView : detailTotalView).setText(total);
		} else if (kind == RECORDS) {
			addPage(cards, cardPage, (List) msg.obj);
			cardAdapter.notifyDataSetChanged();
			// msg.arg1 is read as the server's total row count, so load-more stays on while fewer
			// rows than that are held.
			cardListView.setPullLoadEnable(cards.size() < msg.arg1);
			cardListView.setRefreshTime(AmountFormat.getCurrentTime());
		} else if (kind == DETAIL) {
			addPage(records, detailPage, (List) msg.obj);
			recordAdapter.notifyDataSetChanged();
			detailsView.setPullLoadEnable(records.size() < msg.arg1);
			detailsView.setRefreshTime(AmountFormat.getCurrentTime());
		} else if (kind == DELETE) {
			// The deleted payment leaves the totals too.
			service.getExpendDetailTotal(card.getId(), date(start), date(end), new MyRecordHandler(this, DETAIL_TOTAL));
			// The card list is reloaded from page 1 so that its spending reflects the deleted
			// payment.
			loadCards(1);
		}
		// All four lists stop their spinners after every reply, failures included, whichever list
		// made the request.
		cardListView.stopRefresh();
		cardListView.stopLoadMore();
		detailsView.stopRefresh();
		detailsView.stopLoadMore();
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list's header and footer rows hold no card.
		if (!(parent.getItemAtPosition(position) instanceof AppCard))
			return;
		card = (AppCard) parent.getItemAtPosition(position);
		titleView.setText(card.getName());
		// The previous card's total and rows are cleared before the flip, so the detail page never
		// shows stale payments while page 1 loads.
		detailTotalView.setText("");
		records.clear();
		recordAdapter.notifyDataSetChanged();
		flipper.setDisplayedChild(1);
		loadDetails(1);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.prevMonth:
		case R.id.nextMonth:
			// Cloned first because month may still be the same object as start, and adding in
			// place would move the range start.
			month = (Calendar) month.clone();
			month.add(Calendar.MONTH, v.getId() == R.id.prevMonth ? -1 : 1);
			showMonth();
			break;
		case R.id.headerLeftBtn:
			flipper.setDisplayedChild(0);
			break;
		}
	}

	/**
	 * Back leaves a card's payments for the cards. On the cards it is reported as unhandled, as in
	 * the other tabs.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK)
			return super.onKeyDown(keyCode, event);
		if (flipper.getDisplayedChild() == 0)
			return false;
		// Reached only on the payments page: flip back to the cards and consume the key.
		flipper.setDisplayedChild(0);
		return true;
	}

	public void onRefresh() {
		loadCards(1);
	}

	public void onPullProgress(int percent) {
	}

	public void onLoadMore() {
		// The next page is derived from the rows held, for example 10 rows gives page 2.
		loadCards(cards.size() / PAGE_SIZE + 1);
	}

	public void onDelete(int pos) {
		// pos indexes records, the list the record adapter shows.
		service.deleteExpendDetail(((Transaction) records.get(pos)).getOrderId(), new MyRecordHandler(this, DELETE));
	}

	public void onRefreshDetails() {
		loadDetails(1);
	}

	public void onLoadMoreDetails() {
		// The same page arithmetic as onLoadMore, applied to the payment rows.
		loadDetails(records.size() / PAGE_SIZE + 1);
	}

	@Override
	public void recoverResources() {
		// The card adapter drops its row images while the tab is not shown.
		cardAdapter.releaseImages();
	}

	@Override
	public void loadResources() {
		// Redraws the card rows, which lets the adapter bind its images again.
		cardAdapter.notifyDataSetChanged();
	}
}

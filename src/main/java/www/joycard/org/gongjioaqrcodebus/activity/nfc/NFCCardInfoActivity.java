/*
 * Shows a card's number, balance and trade history, taken from the card base info held in the
 * ContentManager singleton. On creation it renders whatever info is already stored; when a card
 * touches, it connects the NFC APDU executor, runs a base-info request once connected, stores the
 * returned CardBaseInfoResponse in ContentManager and renders again. refreshCardInfo turns raw
 * trades into list rows carrying year and month flags, and TradeInfoAdapter uses those flags to
 * show group headers. The recharge button opens NFCChongZhiActivity only when ContentManager
 * reports the card can pay; otherwise an alert closes the screen.
 */
package www.joycard.org.gongjioaqrcodebus.activity.nfc;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import www.joycard.org.gongjioaqrcodebus.R;
import www.joycard.org.gongjioaqrcodebus.nfc.common.ContentManager;
import www.joycard.org.gongjioaqrcodebus.nfc.exception.CardInfoException;
import www.joycard.org.gongjioaqrcodebus.nfc.exception.OpenChannelException;
import www.joycard.org.gongjioaqrcodebus.nfc.model.TradeInfoResponse;
import www.joycard.org.gongjioaqrcodebus.nfc.tech.ApduResponse;
import www.joycard.org.gongjioaqrcodebus.nfc.tech.CardBaseInfoResponse;
import www.joycard.org.gongjioaqrcodebus.nfc.tech.NFCCardBaseInfoRequest;
import www.joycard.org.gongjioaqrcodebus.nfc.utils.DateUtil;
import www.joycard.org.gongjioaqrcodebus.nfc.utils.L;
import www.joycard.org.gongjioaqrcodebus.nfc.utils.MoneyUtils;
import www.joycard.org.gongjioaqrcodebus.utils.CommonUtil;
import www.joycard.org.gongjioaqrcodebus.utils.Commons;

public class NFCCardInfoActivity extends BaseNFCActivity implements View.OnClickListener {
	/**
	 * 读卡
	 */
	private static final int READ_CARD = 1;
	ImageView ivBack;
	TextView tvTitle;
	TextView tvCardNo;
	TextView tvBalanceNo;
	ListView lvTradeInfo;
	TextView tradeTxt;
	Button btRecharge;
	/**
	 * Rows shown by TradeInfoAdapter; refreshCardInfo clears and refills this list in place.
	 */
	private List<TradeInfoResponse> mData = new ArrayList<TradeInfoResponse>();
	private List<TradeInfoResponse> mMDatarecharge = new  ArrayList<TradeInfoResponse>();;
	private List<TradeInfoResponse> mMDatapay = new  ArrayList<TradeInfoResponse>();;
	private TradeInfoAdapter mTradeAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_info);
		ButterKnife.bind(this);
		initView();
		// The adapter must exist before initData, because refreshCardInfo ends with
		// notifyDataSetChanged on it.
		mTradeAdapter=new TradeInfoAdapter();
		lvTradeInfo.setAdapter(mTradeAdapter);
		// initData renders from ContentManager at once, so card base info must already be stored
		// when this screen opens.
		initData();
		initListener();
		Log.i("ApduExecutor","ApduExecutor"+"+onCreat");

	}

	@Override
	protected void onCardTouch() {
		Log.i("ApduExecutor","ApduExecutor"+"+onCardTouch");
		try {
			// If opening the channel fails, only the stack trace is printed and the screen keeps
			// the data it shows.
			mNFCApduExecutor.connect(READ_CARD);
		} catch (OpenChannelException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void initView() {
		tvTitle.setText("贴片卡交易记录");
	}

	private void initListener() {
		ivBack.setOnClickListener(this);
		btRecharge.setOnClickListener(this);
		// When this flag is set the recharge button is hidden, though its listener stays attached.
		if(Commons.ISNFCCardInfo){
			btRecharge.setVisibility(View.GONE);
		}
	}



	public void onClick() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.bt_recharge:
			// The alert's handler finishes the screen, and the return keeps NFCChongZhiActivity
			// from starting.
			if(!ContentManager.getInstance().isCardCanPay()){
				CommonUtil.alert(NFCCardInfoActivity.this,"暂不支持充值业务",new View.OnClickListener(){
					@Override
					public void onClick(View view) {
						finish();
					}
				});
				return;
			}
			startActivity(new Intent(this, NFCChongZhiActivity.class));
			break;

		default:
			break;
		}

	}
	protected void initData() {
		refreshCardInfo();

	}

	@Override
	public void onStart(int type) {

	}

	@Override
	public void onConnected(int type) {
		Log.i("ApduExecutor","ApduExecutor"+"+onCompleted");
		// Reads base info once the channel is up; the result arrives in onCompleted.
		mNFCApduExecutor.runApdu(new NFCCardBaseInfoRequest());
	}

	@Override
	public void onCompleted(ApduResponse response) {
		// Other response types are ignored.
		if (response instanceof CardBaseInfoResponse) {
			ContentManager.getInstance().setNFCCardBaseInfo((CardBaseInfoResponse)response);
			refreshCardInfo();
		}
	}

	@Override
	public void onNFCFailed(final Exception e) {
		L.i("zhouming", "异常是："+e.getMessage());
		// Only the CARD_NOT_LCT error code shows a toast; other failures are only logged.
		if(e instanceof CardInfoException){
			CardInfoException cardInfoException = (CardInfoException) e;
			if(cardInfoException.getErrorCode() == CardInfoException.CARD_NOT_LCT){
				CommonUtil.showToast(cardInfoException.getMessage(),NFCCardInfoActivity.this);
			}
		}
	}

	/**
	 * 刷新界面卡信息
	 */
	private void refreshCardInfo() {
		CardBaseInfoResponse result = ContentManager.getInstance().getNFCCardBaseInfo();
		tvCardNo.setText(result.getCardAsn());
		tvBalanceNo.setText(MoneyUtils.getfen2Yuan(result.getBalance()));
		if (mData == null) {
			mData = new ArrayList<TradeInfoResponse>();

		} else {
			mData.clear();
		}

		List<CardBaseInfoResponse.Trade> tradeArray = result.getTradeInfo();
		// Visibility follows the raw record count, before records with an all-zero date are
		// dropped below.
		if(tradeArray.size()==0){
			tradeTxt.setVisibility(View.VISIBLE);
			lvTradeInfo.setVisibility(View.GONE);
		}else{
			tradeTxt.setVisibility(View.GONE);
			lvTradeInfo.setVisibility(View.VISIBLE);
		}
		String temp_year = "";
		String temp_month = "";
		String temp_day = "";
		for (int i = 0; i < tradeArray.size(); i++) {

			TradeInfoResponse tradeInfo = new TradeInfoResponse();
			CardBaseInfoResponse.Trade obj = tradeArray.get(i);
			// Trade dates are read as yyyyMMdd: year from characters 0 to 4, month 4 to 6, day 6
			// to 8; an all-zero date skips the record.
			if (!"00000000".equals(obj.getTradeDate())) {
				try {
					tradeInfo.setTradeTime(DateUtil.parseTime(obj.getTradeTime(), "HHmmss", "HH:mm:ss"));
				} catch (ParseException e) {
					// On a bad time the dialog is shown but the record is still added, without a
					// time.
					showAlertDialog("读卡出现问题，请重试！",false);
				}
				tradeInfo.setTradeType(obj.getTradeType());
				tradeInfo.setTradeMoney(obj.getTradeMoney());
				tradeInfo.setTradeDay(obj.getTradeDate().substring(6, 8));
				// Prepending 0 and parsing drops a leading zero: month 03 becomes "3", while 12
				// stays "12".
				tradeInfo.setTradeMonth(Integer
						.parseInt("0" + obj.getTradeDate().substring(4, 6))
						+ "");
				tradeInfo.setTradeYear(obj.getTradeDate().substring(0, 4));
				// Each flag is true when the value differs from the previous kept record (the month
				// flag also when the year differs). That row
				// then shows the year header or month label.
				if (temp_year.equals(tradeInfo.getTradeYear())) {
					tradeInfo.setYear(false);
				} else {
					tradeInfo.setYear(true);
					temp_year = tradeInfo.getTradeYear();
					temp_month = "";
				}
				if (temp_month.equals(tradeInfo.getTradeMonth())) {
					tradeInfo.setMonth(false);
				} else {
					tradeInfo.setMonth(true);
					temp_month = tradeInfo.getTradeMonth();
				}
				// temp_day only tracks the day number and is not reset when the month or year
				// changes.
				if (temp_day.equals(tradeInfo.getTradeDay())) {
					tradeInfo.setDay(false);
				} else {
					tradeInfo.setDay(true);
					temp_day = tradeInfo.getTradeDay();
				}
				mData.add(tradeInfo);
			}
		}

		mTradeAdapter.notifyDataSetChanged();

	}



	/**
	 * Caches a row's child views in the row's tag, so findViewById runs only when a row is
	 * inflated, not when it is reused.
	 */
	private static class ViewHolder {
		public LinearLayout ll_trade_title;
		public LinearLayout ll_trade_content;
		public LinearLayout ll_month;
		public TextView tv_year;
		public TextView tv_month;
		public TextView tv_day;
		public TextView tv_time;
		public TextView tv_type;
		public TextView tv_money;
	}

	class TradeInfoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reads mData directly, so changes show after notifyDataSetChanged.
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = View.inflate(NFCCardInfoActivity.this,R.layout.item_tradeinfo,null);
				viewHolder = new ViewHolder();
				viewHolder.ll_trade_title = (LinearLayout) convertView
						.findViewById(R.id.ll_trade_title);
				viewHolder.ll_trade_content = (LinearLayout) convertView
						.findViewById(R.id.ll_trade_content);
				viewHolder.ll_month = (LinearLayout) convertView
						.findViewById(R.id.ll_month);
				viewHolder.tv_year = (TextView) convertView
						.findViewById(R.id.tv_year);
				viewHolder.tv_month = (TextView) convertView
						.findViewById(R.id.tv_month);
				viewHolder.tv_day = (TextView) convertView
						.findViewById(R.id.tv_day);
				viewHolder.tv_time = (TextView) convertView
						.findViewById(R.id.tv_time);
				viewHolder.tv_type = (TextView) convertView
						.findViewById(R.id.tv_type);
				viewHolder.tv_money = (TextView) convertView
						.findViewById(R.id.tv_money);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			int tradeMoney;
			// Both branches set every view they touch, because a recycled row may still carry
			// another position's state.
			if (mData.get(position).isYear()) {
				viewHolder.ll_trade_title.setVisibility(View.VISIBLE);
				viewHolder.ll_trade_content.setVisibility(View.VISIBLE);
				viewHolder.tv_year.setText(mData.get(position).getTradeYear());
			} else {
				viewHolder.ll_trade_title.setVisibility(View.GONE);
				viewHolder.ll_trade_content.setVisibility(View.VISIBLE);
			}
			if (mData.get(position).isMonth()) {
				viewHolder.ll_month.setVisibility(View.VISIBLE);

			} else {
				// INVISIBLE rather than GONE keeps the month label's space in the row.
				viewHolder.ll_month.setVisibility(View.INVISIBLE);

			}
			viewHolder.tv_month.setText(mData.get(position).getTradeMonth());
			viewHolder.tv_day.setText(mData.get(position).getTradeDay());
			viewHolder.tv_time.setText(mData.get(position).getTradeTime());
			// Only type 02 gets the recharge label and its color; any other value, null included,
			// gets the consumption label and the other color.
			if("02".equals(mData.get(position).getTradeType())){
				viewHolder.tv_type.setText("充值");
				viewHolder.tv_type.setTextColor(Color.parseColor("#e16531"));
				viewHolder.tv_money.setTextColor(Color.parseColor("#e16531"));
			}else{
				viewHolder.tv_type.setText("消费");
				viewHolder.tv_type.setTextColor(Color.parseColor("#278eed"));
				viewHolder.tv_money.setTextColor(Color.parseColor("#278eed"));
			}
			// An unparsable or null amount falls back to 0, which passes the check below, so the
			// original string still goes to getfen2Yuan.
			try {
				tradeMoney = Integer.parseInt(mData.get(position).getTradeMoney());
			} catch (Exception e) {
				tradeMoney = 0;
			}
			// A negative amount shows the read-error text and returns early, skipping the money
			// formatting.
			if (tradeMoney < 0) {
			    viewHolder.tv_money.setText("读卡异常");
                return  convertView;
            }
			viewHolder.tv_money.setText(MoneyUtils.getfen2Yuan(mData.get(position).getTradeMoney())+" 元");
			return convertView;
		}
	}

}

/*
 * Lists payment records and, on a tap, starts the card-writing screen that matches the card. A
 * card number of exactly ten characters goes to M1WriteCardActivity, and any other length goes to
 * NFCWriteCardActivity. Before either starts, the tapped record's card number and pay type are
 * stored in ContentManager for that screen to read, and the order id, time and amount travel as
 * intent extras. The two paths pass the amount in different units.
 */
package www.joycard.org.gongjioaqrcodebus.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import www.joycard.org.gongjioaqrcodebus.R;
import www.joycard.org.gongjioaqrcodebus.activity.nfc.M1WriteCardActivity;
import www.joycard.org.gongjioaqrcodebus.activity.nfc.NFCWriteCardActivity;
import www.joycard.org.gongjioaqrcodebus.bean.PayMentInfo;
import www.joycard.org.gongjioaqrcodebus.nfc.common.ContentManager;
import www.joycard.org.gongjioaqrcodebus.nfc.tech.CardBaseInfoResponse;
import www.joycard.org.gongjioaqrcodebus.nfc.utils.L;

public class NfcOrderInfoAdapter extends BaseAdapter {

    /**
     * Starts empty so getCount works before setList; setList stores the caller's list as is, and a
     * null list makes getCount throw.
     */
    private List<PayMentInfo.ListBean> mList = new ArrayList<>();
    private Context context;

    public NfcOrderInfoAdapter(Context context) {
        this.context = context;
    }

    /**
     * 设置显示数据
     */
    public void setList(List<PayMentInfo.ListBean> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int i) {
        // Items are not exposed through getItem; getItemId is just the position.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_nfctrade, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // PAYAMT is shown as stored, with 元 appended.
        holder.amount_txt.setText(mList.get(i).PAYAMT + "元");
        holder.date_txt.setText(mList.get(i).PTIME);
        holder.cardno_txt.setText("卡号：" + mList.get(i).CARDSEQ);
        final int position = i;
        // A new listener is set on every bind, so a recycled row always acts on its current
        // position.
        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                L.i("UI", "点击条目卡号：" + mList.get(position).CARDSEQ);
                // CARDSEQ must not be null here, or length() throws.
                if (mList.get(position).CARDSEQ.length() == 10) {//M1城市卡
                    CardBaseInfoResponse cardBaseInfoResponse = new CardBaseInfoResponse();
                    cardBaseInfoResponse.setCardAsn(mList.get(position).CARDSEQ);
                    // The M1 card info holds only the card number, which is also stored separately
                    // as the M1 card asn.
                    ContentManager.getInstance().setM1CardBaseInfo(cardBaseInfoResponse);
                    ContentManager.getInstance().setM1CardAsn(mList.get(position).CARDSEQ);
                    ContentManager.getInstance().setPayType(mList.get(position).PAYTYPE);
                    Intent intent = new Intent(context, M1WriteCardActivity.class);
                    // The phone number comes from the USER_DATA preferences and is empty when none
                    // is saved.
                    SharedPreferences userPreferences = context.getSharedPreferences("USER_DATA", Context.MODE_PRIVATE);
                    String usernum = userPreferences.getString("user_phone", "");
                    intent.putExtra("order_id", mList.get(position).PAYNO);
                    intent.putExtra("user_phone", usernum);
                    intent.putExtra("cardAsn", mList.get(position).CARDSEQ);
                    intent.putExtra("txn_time", mList.get(position).PTIME);
                    intent.putExtra("paytype", mList.get(position).PAYTYPE);
                    // The M1 path passes whole yuan truncated toward zero, so "12.50" becomes
                    // "12"; a non-numeric PAYAMT throws NumberFormatException.
                    intent.putExtra("cardFee", ((int) Double.parseDouble(mList.get(position).PAYAMT.trim())) + "");

                    Log.i("充值补领", "传递金额(元)" + (int) Double.parseDouble(mList.get(position).PAYAMT.trim()));
                    intent.putExtra("comefrom", "NFCPayMentActivity");
                    context.startActivity(intent);
                } else {
                    CardBaseInfoResponse cardBaseInfoResponse = new CardBaseInfoResponse();
                    cardBaseInfoResponse.setCardAsn(mList.get(position).CARDSEQ);
                    // Only the card number is filled in; NFCWriteCardActivity reads this object in
                    // initData and onCompleted.
                    ContentManager.getInstance().setNFCCardBaseInfo(cardBaseInfoResponse);
                    ContentManager.getInstance().setPayType(mList.get(position).PAYTYPE);
                    Intent intent = new Intent(context, NFCWriteCardActivity.class);
                    intent.putExtra("order_id", mList.get(position).PAYNO);
                    intent.putExtra("txn_time", mList.get(position).PTIME);
                    // NFC path passes fen, rounded to int: "12.50" becomes "1250".
                    // NFCWriteCardActivity parses this with Integer.parseInt.
                    intent.putExtra("cardFee", ((int) Math.round(Double.parseDouble(mList.get(position).PAYAMT.trim()) * 100)) + "");
                    Log.i("充值补领", "传递金额" + (int) (Double.parseDouble(mList.get(position).PAYAMT.trim()) * 100));
                    context.startActivity(intent);
                }
            }
        });

        return view;
    }

    /**
     * Static, so it keeps no reference to the adapter.
     */
    static class ViewHolder {
        LinearLayout item;
        TextView amount_txt, cardno_txt, date_txt;

        public ViewHolder(View view) {
            this.item = (LinearLayout) view.findViewById(R.id.ll_item);
            this.date_txt = (TextView) view.findViewById(R.id.tv_payment_time);
            this.cardno_txt = (TextView) view.findViewById(R.id.tv_payment_cardno);
            this.amount_txt = (TextView) view.findViewById(R.id.tv_payment_money);

        }

    }
}

/*
 * Shows one row per list item as either a recharge or a consume record, chosen once for the whole
 * list by the isConsume flag given to the constructor. Rows reuse their inflated view through a
 * ViewHolder kept in the view's tag.
 */
package www.joycard.org.gongjioaqrcodebus.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import www.joycard.org.gongjioaqrcodebus.R;

public class ConsumeRechargeAdpter extends MyBaseAdapter {
    /**
     * Chooses the icon: true gives the xiaofei image, false the recharge image.
     */
    private boolean isConsume;
    /**
     * Kept here as well as passed to the superclass; getView uses this copy.
     */
    private Context context;

    public ConsumeRechargeAdpter(Context context, List list, boolean isConsume) {
        super(context, list);
        this.isConsume = isConsume;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_recharge_conseme_record, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Icon size in pixels from the dimension resource, truncated to int.
        int drawableSize = (int) context.getResources().getDimension(R.dimen.pay_icon_dimen);
        Drawable drawable;
        // The amount comes from Math.random, a whole number from 0 to 99, is not read from the
        // list item, and is drawn again on every bind.
        int money = (int) (Math.random() * 100);
        holder.tvMoney.setText(money + "元");
        if (!isConsume) {
            drawable = context.getResources().getDrawable(R.mipmap.recharge);
            // setCompoundDrawables draws nothing without bounds, so they are set to a drawableSize
            // square first.
            drawable.setBounds(0, 0, drawableSize, drawableSize);
            holder.tvTime.setCompoundDrawables(drawable, null, null, null);
        } else {
            drawable = context.getResources().getDrawable(R.mipmap.xiaofei);
            drawable.setBounds(0, 0, drawableSize, drawableSize);
            holder.tvTime.setCompoundDrawables(drawable, null, null, null);
        }
        return convertView;
    }

    class ViewHolder {
        private final TextView tvTime;

        private final TextView tvMoney;

        public ViewHolder(View rootView) {
            this.tvTime = (TextView) rootView.findViewById(R.id.tv_consume_time);
            this.tvMoney = (TextView) rootView.findViewById(R.id.tv_consume_money);
        }
    }
}

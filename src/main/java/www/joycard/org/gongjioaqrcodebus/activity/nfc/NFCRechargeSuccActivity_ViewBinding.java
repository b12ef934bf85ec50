/*
 * Binds the eight view fields of NFCRechargeSuccActivity and sends clicks on the back icon and the
 * two result buttons to the activity's onClick. Each listener is a DebouncingOnClickListener,
 * which drops further clicks until the first one has been handed back to the main thread. The
 * three clickable views are kept in fields so that unbind can detach their listeners. unbind
 * clears the activity fields, removes the listeners and nulls target, so a second call throws.
 */
package www.joycard.org.gongjioaqrcodebus.activity.nfc;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import www.joycard.org.gongjioaqrcodebus.R;

public class NFCRechargeSuccActivity_ViewBinding<T extends NFCRechargeSuccActivity> implements Unbinder {
  protected T target;

  private View ivBackView;
  private View continueRechargeView;
  private View backToMainView;

  public NFCRechargeSuccActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The back view is looked up once and used both as the ivBack field, through a type-checked
    // castView, and as a click source.
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onClick'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    ivBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Forwards the click to the activity's onClick, which tells the three sources apart by
        // view id.
        target.onClick(p0);
      }
    });
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.txtTradeMoney = Utils.findRequiredViewAsType(source, R.id.activity_recharge_success_tradeMoney, "field 'txtTradeMoney'", TextView.class);
    target.txtOrderNo = Utils.findRequiredViewAsType(source, R.id.activity_recharge_success_orderNo, "field 'txtOrderNo'", TextView.class);
    target.txtCardNo = Utils.findRequiredViewAsType(source, R.id.activity_recharge_success_cardNo, "field 'txtCardNo'", TextView.class);
    target.txtPayType = Utils.findRequiredViewAsType(source, R.id.tv_pay_type, "field 'txtPayType'", TextView.class);
    target.txtCardBalance = Utils.findRequiredViewAsType(source, R.id.activity_recharge_success_cardBalance, "field 'txtCardBalance'", TextView.class);
    target.txtTradeDate = Utils.findRequiredViewAsType(source, R.id.activity_recharge_success_tradeDate, "field 'txtTradeDate'", TextView.class);
    // The two result buttons have no activity field; only their click listeners are bound, and
    // their ids are the cases that onClick switches on.
    view = Utils.findRequiredView(source, R.id.activity_recharge_success_continueRecharge, "method 'onClick'");
    continueRechargeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.activity_recharge_success_backToMain, "method 'onClick'");
    backToMainView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivBack = null;
    target.tvTitle = null;
    target.txtTradeMoney = null;
    target.txtOrderNo = null;
    target.txtCardNo = null;
    target.txtPayType = null;
    target.txtCardBalance = null;
    target.txtTradeDate = null;

    // The listeners capture target, so detaching them before dropping the view references releases
    // the activity from these views.
    ivBackView.setOnClickListener(null);
    ivBackView = null;
    continueRechargeView.setOnClickListener(null);
    continueRechargeView = null;
    backToMainView.setOnClickListener(null);
    backToMainView = null;

    this.target = null;
  }
}

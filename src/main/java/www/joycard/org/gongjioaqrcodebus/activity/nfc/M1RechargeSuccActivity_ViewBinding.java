/*
 * Binds the success screen's view fields from a root view and routes clicks on three views, the
 * back icon and two buttons, to the activity's onClick. Each clickable view is kept in its own
 * field so unbind can detach its listener; unbind clears the fields, listeners and target, and a
 * second call throws.
 */
package www.joycard.org.gongjioaqrcodebus.activity.nfc;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import www.joycard.org.gongjioaqrcodebus.R;

public class M1RechargeSuccActivity_ViewBinding<T extends M1RechargeSuccActivity> implements Unbinder {
  protected T target;

  /**
   * Each of these three fields holds one clickable view between binding and unbind, only so its
   * listener can be removed.
   */
  private View view2131296558;

  private View view2131296331;

  private View view2131296328;

  /**
   * target is final so the anonymous listeners below can capture it.
   */
  public M1RechargeSuccActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The back icon is both a field and a click target, so it is found once and then cast, not
    // looked up twice.
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onClick'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    view2131296558 = view;
    // DebouncingOnClickListener ignores clicks that arrive before its posted re-enable step runs,
    // so a fast double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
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
    // This button is only a click target and is not stored in a field of the activity.
    view = Utils.findRequiredView(source, R.id.activity_recharge_success_continueRecharge, "method 'onClick'");
    view2131296331 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.activity_recharge_success_backToMain, "method 'onClick'");
    view2131296328 = view;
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

    // Listeners are removed before the references are dropped, so the views stop calling into the
    // activity.
    view2131296558.setOnClickListener(null);
    view2131296558 = null;
    view2131296331.setOnClickListener(null);
    view2131296331 = null;
    view2131296328.setOnClickListener(null);
    view2131296328 = null;

    this.target = null;
  }
}

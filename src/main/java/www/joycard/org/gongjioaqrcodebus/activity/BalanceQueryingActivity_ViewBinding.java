/*
 * Wires the balance-query screen's views into a BalanceQueryingActivity and routes three of them
 * to one click handler. The constructor looks up each view by id in the source view, stores it in
 * the target's field, and keeps the three clickable views so unbind can detach their listeners.
 * unbind must run once, after binding; it clears every field it set.
 */
package www.joycard.org.gongjioaqrcodebus.activity;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import www.joycard.org.gongjioaqrcodebus.R;

public class BalanceQueryingActivity_ViewBinding<T extends BalanceQueryingActivity> implements Unbinder {
  /**
   * Set in the constructor and nulled at the end of unbind, which is how a second unbind call is
   * detected.
   */
  protected T target;

  private View backView;

  private View consumeRecordView;

  private View rechargeRecordView;

  public BalanceQueryingActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // ButterKnife's findRequiredView throws when the id is absent from the layout; the quoted text
    // names the field and method for that error message.
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'tvBack' and method 'onViewClicked'");
    target.tvBack = Utils.castView(view, R.id.iv_back, "field 'tvBack'", ImageView.class);
    backView = view;
    // ButterKnife's debouncing listener drops a click that arrives too soon after the previous
    // one.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All three listeners call the same onViewClicked, so the target must tell them apart by
        // the view's id.
        target.onViewClicked(p0);
      }
    });
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvBalance = Utils.findRequiredViewAsType(source, R.id.tv_balance, "field 'tvBalance'", TextView.class);
    target.tvCardNumber = Utils.findRequiredViewAsType(source, R.id.tv_card_number, "field 'tvCardNumber'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_consume_record, "field 'tvConsumeRecord' and method 'onViewClicked'");
    target.tvConsumeRecord = Utils.castView(view, R.id.tv_consume_record, "field 'tvConsumeRecord'", TextView.class);
    consumeRecordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_recharge_record, "field 'tvRechargeRecord' and method 'onViewClicked'");
    target.tvRechargeRecord = Utils.castView(view, R.id.tv_recharge_record, "field 'tvRechargeRecord'", TextView.class);
    rechargeRecordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.lvRechargeConsumeRecord = Utils.findRequiredViewAsType(source, R.id.lv_recharge_consume_record, "field 'lvRechargeConsumeRecord'", ListView.class);
    target.tabRecord = Utils.findRequiredViewAsType(source, R.id.tab_record, "field 'tabRecord'", TabLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Calling unbind twice fails here, because target was nulled by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvBack = null;
    target.tvTitle = null;
    target.tvBalance = null;
    target.tvCardNumber = null;
    target.tvConsumeRecord = null;
    target.tvRechargeRecord = null;
    target.lvRechargeConsumeRecord = null;
    target.tabRecord = null;

    // Removing the listeners means the views no longer reference anonymous classes that hold the
    // target.
    backView.setOnClickListener(null);
    backView = null;
    consumeRecordView.setOnClickListener(null);
    consumeRecordView = null;
    rechargeRecordView.setOnClickListener(null);
    rechargeRecordView = null;

    this.target = null;
  }
}

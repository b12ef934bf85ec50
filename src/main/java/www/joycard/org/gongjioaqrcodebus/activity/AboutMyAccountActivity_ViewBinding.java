/*
 * Connects AboutMyAccountActivity's annotated view fields and its click handler to the views of a
 * given layout, and undoes this in unbind. The constructor finds each required view by id, failing
 * with a message that names the field if a view is missing or has the wrong type. It also wires
 * the back view to onViewClicked through a debouncing listener. That view is kept so unbind can
 * detach its listener.
 */
package www.joycard.org.gongjioaqrcodebus.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import www.joycard.org.gongjioaqrcodebus.R;

public class AboutMyAccountActivity_ViewBinding<T extends AboutMyAccountActivity> implements Unbinder {
  /**
   * Set to null by unbind, so a second unbind call throws.
   */
  protected T target;

  private View view2131296294;

  public AboutMyAccountActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.tvCardnoNew = Utils.findRequiredViewAsType(source, R.id.tv_cardno_new, "field 'tvCardnoNew'", TextView.class);
    target.tvMyBalance = Utils.findRequiredViewAsType(source, R.id.tv_my_balance, "field 'tvMyBalance'", TextView.class);
    target.tvMyGivemoney = Utils.findRequiredViewAsType(source, R.id.tv_my_givemoney, "field 'tvMyGivemoney'", TextView.class);
    target.tvDeposit = Utils.findRequiredViewAsType(source, R.id.tv_deposit, "field 'tvDeposit'", TextView.class);
    target.tvDepositYuan = Utils.findRequiredViewAsType(source, R.id.tv_deposit_yuan, "field 'tvDepositYuan'", TextView.class);
    target.tvRealnameFlag = Utils.findRequiredViewAsType(source, R.id.tv_realname_flag, "field 'tvRealnameFlag'", TextView.class);
    view = Utils.findRequiredView(source, R.id.about_back, "method 'onViewClicked'");
    view2131296294 = view;
    // DebouncingOnClickListener ignores clicks that come right after an accepted one, so a quick
    // double tap calls finish only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvCardnoNew = null;
    target.tvMyBalance = null;
    target.tvMyGivemoney = null;
    target.tvDeposit = null;
    target.tvDepositYuan = null;
    target.tvRealnameFlag = null;

    // Removes the listener so the back view no longer refers to the activity.
    view2131296294.setOnClickListener(null);
    view2131296294 = null;

    this.target = null;
  }
}

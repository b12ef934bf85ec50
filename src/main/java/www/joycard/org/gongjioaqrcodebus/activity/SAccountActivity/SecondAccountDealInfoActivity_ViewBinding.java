/*
 * Connects SecondAccountDealInfoActivity to its layout when ButterKnife.bind(this) runs. Only the
 * back view is clickable: its debouncing listener calls the no-argument onViewClicked. Every other
 * view is only found and stored in the activity's fields. unbind clears those fields, removes the
 * back listener and marks the binding as cleared.
 */
package www.joycard.org.gongjioaqrcodebus.activity.SAccountActivity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import www.joycard.org.gongjioaqrcodebus.R;

public class SecondAccountDealInfoActivity_ViewBinding<T extends SecondAccountDealInfoActivity> implements Unbinder {
  /**
   * Bound activity; null once unbind has run.
   */
  protected T target;

  /**
   * Kept only so unbind can remove its listener.
   */
  private View backClickView;

  public SecondAccountDealInfoActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Binding fails at once if the layout has no back view.
    view = Utils.findRequiredView(source, R.id.back, "field 'back' and method 'onViewClicked'");
    target.back = Utils.castView(view, R.id.back, "field 'back'", LinearLayout.class);
    backClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The view argument is not passed on, because the activity's handler takes no parameters
        // and always finishes.
        target.onViewClicked();
      }
    });
    target.titleName = Utils.findRequiredViewAsType(source, R.id.title_name, "field 'titleName'", TextView.class);
    target.tvShopName = Utils.findRequiredViewAsType(source, R.id.tvShopName, "field 'tvShopName'", TextView.class);
    target.tvDealMoney = Utils.findRequiredViewAsType(source, R.id.tvDealMoney, "field 'tvDealMoney'", TextView.class);
    target.tvDealTime = Utils.findRequiredViewAsType(source, R.id.tvDealTime, "field 'tvDealTime'", TextView.class);
    // The card row is stored so initView can hide it for account-opening entries.
    target.rlCardNo = Utils.findRequiredViewAsType(source, R.id.rl_CardNo, "field 'rlCardNo'", RelativeLayout.class);
    target.tvDealType = Utils.findRequiredViewAsType(source, R.id.tvDealType, "field 'tvDealType'", TextView.class);
    target.tvDealCardNo = Utils.findRequiredViewAsType(source, R.id.tvDealCardNo, "field 'tvDealCardNo'", TextView.class);
    target.tvDealNo = Utils.findRequiredViewAsType(source, R.id.tvDealNo, "field 'tvDealNo'", TextView.class);
    // The divider is a TextView and is hidden together with the card row.
    target.line = Utils.findRequiredViewAsType(source, R.id.line, "field 'line'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // unbind works only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.back = null;
    target.titleName = null;
    target.tvShopName = null;
    target.tvDealMoney = null;
    target.tvDealTime = null;
    target.rlCardNo = null;
    target.tvDealType = null;
    target.tvDealCardNo = null;
    target.tvDealNo = null;
    target.line = null;


    // Removing the listener lets the back view drop its reference to the activity.
    backClickView.setOnClickListener(null);
    backClickView = null;
    this.target = null;
  }
}

/*
 * Fills NFCCardInfoActivity's view fields from an inflated layout by resource id, and empties them
 * again in unbind. The ids and field types are the same as in the M1 card screen's binding, so
 * both layouts must define all seven ids. The constructor runs once at bind time, and unbind may
 * run only once after it.
 */
package www.joycard.org.gongjioaqrcodebus.activity.nfc;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import www.joycard.org.gongjioaqrcodebus.R;

/**
 * Finds the seven views of NFCCardInfoActivity by id. It binds no clicks; the activity sets its
 * own listeners.
 */
public class NFCCardInfoActivity_ViewBinding<T extends NFCCardInfoActivity> implements Unbinder {
  /**
   * Non-null from construction until unbind. The null check in unbind relies on this field being
   * cleared at the end of unbind.
   */
  protected T target;

  public NFCCardInfoActivity_ViewBinding(final T target, View source) {
    this.target = target;
    // Each lookup throws if the id is absent or the view is not of the given class, with the field
    // name from the string in the message. A mismatch between layout and activity therefore shows
    // up as soon as the binding is created.
    target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'ivBack'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.btRecharge = Utils.findRequiredViewAsType(source, R.id.bt_recharge, "field 'btRecharge'", Button.class);
    target.tvCardNo = Utils.findRequiredViewAsType(source, R.id.tv_cardNo, "field 'tvCardNo'", TextView.class);
    target.tvBalanceNo = Utils.findRequiredViewAsType(source, R.id.tv_balance_no, "field 'tvBalanceNo'", TextView.class);
    target.lvTradeInfo = Utils.findRequiredViewAsType(source, R.id.lv_tradeInfo, "field 'lvTradeInfo'", ListView.class);
    target.tradeTxt = Utils.findRequiredViewAsType(source, R.id.trade_txt, "field 'tradeTxt'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind fails here, because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivBack = null;
    target.tvTitle = null;
    target.btRecharge = null;
    target.tvCardNo = null;
    target.tvBalanceNo = null;
    target.lvTradeInfo = null;
    target.tradeTxt = null;

    // Releasing the activity reference lets it be garbage-collected even if this binding object is
    // still held somewhere.
    this.target = null;
  }
}

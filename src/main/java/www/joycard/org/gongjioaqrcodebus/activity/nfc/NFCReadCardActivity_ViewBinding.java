/*
 * Binds the five view fields of NFCReadCardActivity to views found by id in the given root, and
 * clears them again on unbind. Each lookup is required and typed, so a missing id or a view of
 * another class fails at bind time rather than at first use. A second unbind throws, because
 * target is set to null at the end of the first.
 */
package www.joycard.org.gongjioaqrcodebus.activity.nfc;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import www.joycard.org.gongjioaqrcodebus.R;

public class NFCReadCardActivity_ViewBinding<T extends NFCReadCardActivity> implements Unbinder {
  protected T target;

  public NFCReadCardActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'ivBack'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.ivCard = Utils.findRequiredViewAsType(source, R.id.iv_card, "field 'ivCard'", ImageView.class);
    target.ivNfc = Utils.findRequiredViewAsType(source, R.id.iv_nfc, "field 'ivNfc'", ImageView.class);
    target.tvPayment = Utils.findRequiredViewAsType(source, R.id.tv_payment, "field 'tvPayment'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivBack = null;
    target.tvTitle = null;
    target.ivCard = null;
    target.ivNfc = null;
    target.tvPayment = null;

    this.target = null;
  }
}

/*
 * Connects the three view fields of NFCWriteCardActivity to views in its layout by id, and sets
 * them back to null on unbind.
 */
package www.joycard.org.gongjioaqrcodebus.activity.nfc;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import www.joycard.org.gongjioaqrcodebus.R;

public class NFCWriteCardActivity_ViewBinding<T extends NFCWriteCardActivity> implements Unbinder {
  protected T target;

  public NFCWriteCardActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent from the layout or the view has another type.
    target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'ivBack'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.txtNotice = Utils.findRequiredViewAsType(source, R.id.tv_card_prompt, "field 'txtNotice'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because target is set to null after the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivBack = null;
    target.tvTitle = null;
    target.txtNotice = null;

    this.target = null;
  }
}

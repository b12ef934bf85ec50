/*
 * Looks up five views by resource id in a root view and stores them in the target activity's
 * fields; unbind clears them again and no listeners are attached.
 */
package www.joycard.org.gongjioaqrcodebus.activity.nfc;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import www.joycard.org.gongjioaqrcodebus.R;

public class M1WriteCardActivity_ViewBinding<T extends M1WriteCardActivity> implements Unbinder {
  protected T target;

  /**
   * Each lookup throws IllegalStateException naming the field if the id is absent or the view is
   * not of the expected class.
   */
  public M1WriteCardActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'ivBack'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.flTickeCardRecharge = Utils.findRequiredViewAsType(source, R.id.fl_ticke_card_recharge, "field 'flTickeCardRecharge'", RelativeLayout.class);
    target.llProgressPage = Utils.findRequiredViewAsType(source, R.id.ll_progress_page, "field 'llProgressPage'", LinearLayout.class);
    target.tvCardPrompt = Utils.findRequiredViewAsType(source, R.id.tv_card_prompt, "field 'tvCardPrompt'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivBack = null;
    target.tvTitle = null;
    target.flTickeCardRecharge = null;
    target.llProgressPage = null;
    target.tvCardPrompt = null;

    // Clearing target lets the activity be released.
    this.target = null;
  }
}

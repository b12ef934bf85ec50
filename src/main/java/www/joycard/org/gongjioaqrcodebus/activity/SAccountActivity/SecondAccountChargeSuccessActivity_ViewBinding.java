/*
 * Connects SecondAccountChargeSuccessActivity to its layout when ButterKnife.bind(this) runs. The
 * constructor fills the activity's view fields and routes clicks on back and finish to
 * onViewClicked through debouncing listeners. Both clickable views are kept so unbind can detach
 * them.
 */
package www.joycard.org.gongjioaqrcodebus.activity.SAccountActivity;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import www.joycard.org.gongjioaqrcodebus.R;

public class SecondAccountChargeSuccessActivity_ViewBinding<T extends SecondAccountChargeSuccessActivity> implements Unbinder {
  /**
   * The bound activity; set to null at the end of unbind to mark the bindings as cleared.
   */
  protected T target;

  private View backClickView;

  private View btnFinishClickView;

  public SecondAccountChargeSuccessActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // A layout without these ids fails here, naming the field and method in the error.
    view = Utils.findRequiredView(source, R.id.back, "field 'back' and method 'onViewClicked'");
    target.back = Utils.castView(view, R.id.back, "field 'back'", LinearLayout.class);
    backClickView = view;
    // Debouncing ignores quick repeat taps; the view is forwarded so onViewClicked can switch on
    // its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.titleName = Utils.findRequiredViewAsType(source, R.id.title_name, "field 'titleName'", TextView.class);
    target.tvJInE = Utils.findRequiredViewAsType(source, R.id.tvJInE, "field 'tvJInE'", TextView.class);
    target.llInfo = Utils.findRequiredViewAsType(source, R.id.llInfo, "field 'llInfo'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btnFinish, "field 'btnFinish' and method 'onViewClicked'");
    target.btnFinish = Utils.castView(view, R.id.btnFinish, "field 'btnFinish'", Button.class);
    btnFinishClickView = view;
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
    // A second unbind throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.back = null;
    target.titleName = null;
    target.tvJInE = null;
    target.llInfo = null;
    target.btnFinish = null;


    // Removing the listeners stops the views from calling back into the activity once it is
    // unbound.
    backClickView.setOnClickListener(null);
    backClickView = null;
    btnFinishClickView.setOnClickListener(null);
    btnFinishClickView = null;
    this.target = null;
  }
}

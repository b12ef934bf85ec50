/*
 * Wires RealNameAuthSuccessActivity to its layout. Required views are looked up under source and
 * assigned to the activity's fields. The back and confirm views get debounced listeners that pass
 * the clicked view to onViewClicked. Those two views are remembered here so unbind() can detach
 * them; unbind() then clears every field and may be called only once.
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

public class RealNameAuthSuccessActivity_ViewBinding<T extends RealNameAuthSuccessActivity> implements Unbinder {
  /**
   * Null after unbind(). A second unbind() sees this null and throws IllegalStateException.
   */
  protected T target;

  private View view2131296346;

  private View view2131297231;

  public RealNameAuthSuccessActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Throws if R.id.back is absent from source, and castView throws if the view is not a
    // LinearLayout. The quoted text appears in that error message.
    view = Utils.findRequiredView(source, R.id.back, "field 'back' and method 'onViewClicked'");
    target.back = Utils.castView(view, R.id.back, "field 'back'", LinearLayout.class);
    view2131296346 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.titleName = Utils.findRequiredViewAsType(source, R.id.title_name, "field 'titleName'", TextView.class);
    target.tvUserName = Utils.findRequiredViewAsType(source, R.id.tvUserName, "field 'tvUserName'", TextView.class);
    target.tvSFZ = Utils.findRequiredViewAsType(source, R.id.tvSFZ, "field 'tvSFZ'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_confirm, "field 'tvConfirm' and method 'onViewClicked'");
    target.tvConfirm = Utils.castView(view, R.id.tv_confirm, "field 'tvConfirm'", TextView.class);
    view2131297231 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    // The tip layout must be bound before the activity's onCreate reads its visibility, which
    // holds because ButterKnife.bind runs right after setContentView.
    target.rlTipOpenAuthSuccess = Utils.findRequiredViewAsType(source, R.id.rl_tip_openAuthSuccess, "field 'rlTipOpenAuthSuccess'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.back = null;
    target.titleName = null;
    target.tvUserName = null;
    target.tvSFZ = null;
    target.tvConfirm = null;
    target.rlTipOpenAuthSuccess = null;

    // Each listener references the activity through target, so removing the listeners lets go of
    // the activity.
    view2131296346.setOnClickListener(null);
    view2131296346 = null;
    view2131297231.setOnClickListener(null);
    view2131297231 = null;

    this.target = null;
  }
}

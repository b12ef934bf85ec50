/*
 * Connects SecondAccountOpenActivity's fields to its layout. The constructor fills the five view
 * fields and routes clicks on the back icon and the open button to onViewClicked. unbind later
 * clears the fields and detaches both listeners.
 */
package www.joycard.org.gongjioaqrcodebus.activity.SAccountActivity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import www.joycard.org.gongjioaqrcodebus.R;

public class SecondAccountOpenActivity_ViewBinding<T extends SecondAccountOpenActivity> implements Unbinder {
  protected T target;

  private View view2131296558;

  private View view2131296542;

  /**
   * Each required lookup throws if its view is missing or, for the cast ones, of the wrong type.
   * The exception text uses the quoted description.
   */
  public SecondAccountOpenActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onViewClicked'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    view2131296558 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.rlTitle = Utils.findRequiredViewAsType(source, R.id.rl_title, "field 'rlTitle'", RelativeLayout.class);
    // Bound as a plain View with no type cast, so any view class under that id is accepted.
    target.view = Utils.findRequiredView(source, R.id.view, "field 'view'");
    view = Utils.findRequiredView(source, R.id.instantOpen, "field 'instantOpen' and method 'onViewClicked'");
    target.instantOpen = Utils.castView(view, R.id.instantOpen, "field 'instantOpen'", TextView.class);
    view2131296542 = view;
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
    // Throws on a second unbind, because the first one nulls target at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivBack = null;
    target.tvTitle = null;
    target.rlTitle = null;
    target.view = null;
    target.instantOpen = null;

    // Detaching the listeners ends the views' references to the activity through the captured
    // target.
    view2131296558.setOnClickListener(null);
    view2131296558 = null;
    view2131296542.setOnClickListener(null);
    view2131296542 = null;

    this.target = null;
  }
}

package www.joycard.org.gongjioaqrcodebus.activity.SAccountActivity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import www.joycard.org.gongjioaqrcodebus.R;

/**
 * Binds back, agree and exit to onViewClicked. The exit view gets only a listener and no field.
 */
public class SecondAccountOpenProtocolActivity_ViewBinding<T extends SecondAccountOpenProtocolActivity> implements Unbinder {
  protected T target;

  private View view2131296558;

  private View view2131297406;

  private View view2131297407;

  public SecondAccountOpenProtocolActivity_ViewBinding(final T target, View source) {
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
    target.tvProtocols = Utils.findRequiredViewAsType(source, R.id.tv_protocols, "field 'tvProtocols'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_protocol_agree, "field 'tvProtocolAgree' and method 'onViewClicked'");
    target.tvProtocolAgree = Utils.castView(view, R.id.tv_protocol_agree, "field 'tvProtocolAgree'", TextView.class);
    view2131297406 = view;
    // Taps reach this listener only while the view is clickable, and the activity's countdown
    // controls that.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // No field is bound for this view, so unbind() clears only its listener.
    view = Utils.findRequiredView(source, R.id.tv_protocol_exit, "method 'onViewClicked'");
    view2131297407 = view;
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
    // A second unbind throws because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivBack = null;
    target.tvProtocols = null;
    target.tvProtocolAgree = null;

    view2131296558.setOnClickListener(null);
    view2131296558 = null;
    view2131297406.setOnClickListener(null);
    view2131297406 = null;
    view2131297407.setOnClickListener(null);
    view2131297407 = null;

    this.target = null;
  }
}

/*
 * Attaches SABindCardActivity to its layout. Each required view under source is found, cast and
 * stored in the activity's fields. The back icon, submit button and send-code view get debounced
 * listeners that forward the clicked view to onViewClicked, which picks the action by id. Those
 * three views are also kept here so unbind() can detach them. unbind() nulls every field and
 * listener, and throws IllegalStateException on a second call.
 */
package www.joycard.org.gongjioaqrcodebus.activity.SAccountActivity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import www.joycard.org.gongjioaqrcodebus.R;

public class SABindCardActivity_ViewBinding<T extends SABindCardActivity> implements Unbinder {
  /**
   * Cleared by unbind(); its null value marks the binding as released.
   */
  protected T target;

  /**
   * Held only for detaching the back icon's listener in unbind(). The next two fields do the same
   * for the submit button and the send-code view.
   */
  private View view2131296558;

  private View view2131296371;

  private View view2131297019;

  public SABindCardActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // A missing id makes findRequiredView throw, and a view of another type makes castView throw.
    // The quoted text names the field and method in that error.
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onViewClicked'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    view2131296558 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.rlTitle = Utils.findRequiredViewAsType(source, R.id.rl_title, "field 'rlTitle'", RelativeLayout.class);
    target.hint = Utils.findRequiredViewAsType(source, R.id.hint, "field 'hint'", TextView.class);
    target.editCard = Utils.findRequiredViewAsType(source, R.id.editCard, "field 'editCard'", EditText.class);
    target.llCardNo = Utils.findRequiredViewAsType(source, R.id.llCardNo, "field 'llCardNo'", LinearLayout.class);
    target.tvLine = Utils.findRequiredViewAsType(source, R.id.tv_line, "field 'tvLine'", TextView.class);
    target.editPhone = Utils.findRequiredViewAsType(source, R.id.editPhone, "field 'editPhone'", EditText.class);
    target.llPhone = Utils.findRequiredViewAsType(source, R.id.llPhone, "field 'llPhone'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btnSubmit, "field 'btnSubmit' and method 'onViewClicked'");
    target.btnSubmit = Utils.castView(view, R.id.btnSubmit, "field 'btnSubmit'", Button.class);
    view2131296371 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.etSms = Utils.findRequiredViewAsType(source, R.id.etSms, "field 'etSms'", EditText.class);
    view = Utils.findRequiredView(source, R.id.sendSms, "field 'sendSms' and method 'onViewClicked'");
    // sendSms must be bound before any countdown runs, because MyCount writes its text and
    // clickability.
    target.sendSms = Utils.castView(view, R.id.sendSms, "field 'sendSms'", TextView.class);
    view2131297019 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Fields are cleared first. The listeners are then removed, because each anonymous listener
    // keeps the activity reachable through target.
    target.ivBack = null;
    target.tvTitle = null;
    target.rlTitle = null;
    target.hint = null;
    target.editCard = null;
    target.llCardNo = null;
    target.tvLine = null;
    target.editPhone = null;
    target.llPhone = null;
    target.btnSubmit = null;
    target.etSms = null;
    target.sendSms = null;

    view2131296558.setOnClickListener(null);
    view2131296558 = null;
    view2131296371.setOnClickListener(null);
    view2131296371 = null;
    view2131297019.setOnClickListener(null);
    view2131297019 = null;

    this.target = null;
  }
}

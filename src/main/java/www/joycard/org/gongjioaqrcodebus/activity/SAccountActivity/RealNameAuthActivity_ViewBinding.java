/*
 * Connects RealNameAuthActivity to its layout. The constructor looks up each required view under
 * source and stores it in the activity's fields. It routes clicks on five of those views to the
 * activity's single onViewClicked(View) method, which tells them apart by view id. The clickable
 * views are also kept in this object's own fields so unbind() can detach their listeners later.
 * unbind() may run once only; a second call throws IllegalStateException.
 */
package www.joycard.org.gongjioaqrcodebus.activity.SAccountActivity;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import www.joycard.org.gongjioaqrcodebus.R;

public class RealNameAuthActivity_ViewBinding<T extends RealNameAuthActivity> implements Unbinder {
  /**
   * The activity being bound. unbind() sets it to null, and that null is how a repeated unbind is
   * detected.
   */
  protected T target;

  /**
   * Kept only so unbind() can remove this view's click listener; the four view fields below serve
   * the same purpose for the other clickable views.
   */
  private View view2131297056;

  private View view2131296346;

  private View view2131297428;

  private View view2131297410;

  private View view2131297409;

  public RealNameAuthActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.checkXieyi = Utils.findRequiredViewAsType(source, R.id.checkbox, "field 'checkXieyi'", CheckBox.class);
    target.xieyiTv = Utils.findRequiredViewAsType(source, R.id.xieyi_tv, "field 'xieyiTv'", TextView.class);
    // findRequiredView throws if the id is missing from source, and the quoted text names the
    // field and method in that error. castView then throws if the view is not a Button.
    view = Utils.findRequiredView(source, R.id.startRealNameAuth, "field 'startRealNameAuth' and method 'onViewClicked'");
    target.startRealNameAuth = Utils.castView(view, R.id.startRealNameAuth, "field 'startRealNameAuth'", Button.class);
    view2131297056 = view;
    // Every listener forwards the clicked view itself, so onViewClicked must switch on getId().
    // The debouncing base class drops a second click that arrives before the first has been
    // dispatched.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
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
    target.etSmsInput = Utils.findRequiredViewAsType(source, R.id.et_sms_input, "field 'etSmsInput'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_send_sms, "field 'tvSendSms' and method 'onViewClicked'");
    target.tvSendSms = Utils.castView(view, R.id.tv_send_sms, "field 'tvSendSms'", TextView.class);
    view2131297428 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_quxiao, "field 'tvQuxiao' and method 'onViewClicked'");
    target.tvQuxiao = Utils.castView(view, R.id.tv_quxiao, "field 'tvQuxiao'", TextView.class);
    view2131297410 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_queren, "field 'tvQueren' and method 'onViewClicked'");
    target.tvQueren = Utils.castView(view, R.id.tv_queren, "field 'tvQueren'", TextView.class);
    view2131297409 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    // Views without click handling are looked up and cast in one step by findRequiredViewAsType,
    // which throws on a missing id or a wrong type.
    target.lineContext = Utils.findRequiredViewAsType(source, R.id.line_context, "field 'lineContext'", LinearLayout.class);
    target.llRealnameTip = Utils.findRequiredViewAsType(source, R.id.ll_realname_tip, "field 'llRealnameTip'", LinearLayout.class);
    target.tvPhone = Utils.findRequiredViewAsType(source, R.id.tvPhone, "field 'tvPhone'", TextView.class);
    target.llCheckbox = Utils.findRequiredViewAsType(source, R.id.ll_checkbox, "field 'llCheckbox'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clearing the activity's fields means the activity no longer holds the released view
    // hierarchy.
    target.checkXieyi = null;
    target.xieyiTv = null;
    target.startRealNameAuth = null;
    target.back = null;
    target.titleName = null;
    target.etSmsInput = null;
    target.tvSendSms = null;
    target.tvQuxiao = null;
    target.tvQueren = null;
    target.lineContext = null;
    target.llRealnameTip = null;
    target.tvPhone = null;
    target.llCheckbox = null;

    // Listeners are removed before the references are dropped, because each anonymous listener
    // captures the activity through target.
    view2131297056.setOnClickListener(null);
    view2131297056 = null;
    view2131296346.setOnClickListener(null);
    view2131296346 = null;
    view2131297428.setOnClickListener(null);
    view2131297428 = null;
    view2131297410.setOnClickListener(null);
    view2131297410 = null;
    view2131297409.setOnClickListener(null);
    view2131297409 = null;

    this.target = null;
  }
}

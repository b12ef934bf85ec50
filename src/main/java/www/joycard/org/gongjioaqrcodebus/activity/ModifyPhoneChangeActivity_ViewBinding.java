/*
 * Binds the phone-change screen's views to fields of the target activity and sends clicks on three
 * views to its single onViewClicked. That method receives the clicked view, so it must tell them
 * apart by id. The constructor fails if a required view is missing or has the wrong type. unbind
 * undoes every binding and may be called only once.
 */
package www.joycard.org.gongjioaqrcodebus.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import www.joycard.org.gongjioaqrcodebus.R;

/**
 * Finds the views of ModifyPhoneChangeActivity by id. Clicks on back, getSms and login_btn go to
 * onViewClicked.
 */
public class ModifyPhoneChangeActivity_ViewBinding<T extends ModifyPhoneChangeActivity> implements Unbinder {
  protected T target;

  /**
   * backView, getSmsView and loginBtnView are kept only so unbind can detach their click
   * listeners.
   */
  private View backView;

  private View getSmsView;

  private View loginBtnView;

  public ModifyPhoneChangeActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each description string names the field or method. It appears only in the error thrown when
    // the id is missing from source or the view has the wrong type.
    target.titleName = Utils.findRequiredViewAsType(source, R.id.title_name, "field 'titleName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.back, "field 'back' and method 'onViewClicked'");
    target.back = Utils.castView(view, R.id.back, "field 'back'", LinearLayout.class);
    backView = view;
    // The debouncing listener filters taps that come in quick succession, then forwards the
    // clicked view to the target.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Etphone, sms, titleName and llLoadprogress are bound as fields only and get no listener.
    target.Etphone = Utils.findRequiredViewAsType(source, R.id.Etphone, "field 'Etphone'", EditText.class);
    view = Utils.findRequiredView(source, R.id.getSms, "field 'getSms' and method 'onViewClicked'");
    target.getSms = Utils.castView(view, R.id.getSms, "field 'getSms'", TextView.class);
    getSmsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.sms = Utils.findRequiredViewAsType(source, R.id.sms, "field 'sms'", EditText.class);
    view = Utils.findRequiredView(source, R.id.login_btn, "field 'loginBtn' and method 'onViewClicked'");
    target.loginBtn = Utils.castView(view, R.id.login_btn, "field 'loginBtn'", TextView.class);
    loginBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.llLoadprogress = Utils.findRequiredViewAsType(source, R.id.ll_loadprogress, "field 'llLoadprogress'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second call throws, because target is set to null at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.titleName = null;
    target.back = null;
    target.Etphone = null;
    target.getSms = null;
    target.sms = null;
    target.loginBtn = null;
    target.llLoadprogress = null;

    // Removing the listeners drops their references to target, so the views no longer hold the
    // activity after unbind.
    backView.setOnClickListener(null);
    backView = null;
    getSmsView.setOnClickListener(null);
    getSmsView = null;
    loginBtnView.setOnClickListener(null);
    loginBtnView = null;

    this.target = null;
  }
}

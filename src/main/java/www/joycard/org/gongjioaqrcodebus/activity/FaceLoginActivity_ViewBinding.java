/*
 * Wires FaceLoginActivity's ButterKnife fields and click handlers to views found in the given
 * source view, and undoes that in unbind. The back, face-login and password-login views each get a
 * DebouncingOnClickListener that calls target.onViewClicked, so all three clicks share one switch
 * on view id. The view references kept in fields exist so unbind can remove those listeners.
 * unbind works once, and a second call throws.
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

public class FaceLoginActivity_ViewBinding<T extends FaceLoginActivity> implements Unbinder {
  protected T target;

  private View backView;

  private View loginFaceView;

  private View pswLoginView;

  public FaceLoginActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with the quoted description if the layout lacks the id, so a missing
    // or renamed view shows up at bind time rather than as a null field.
    view = Utils.findRequiredView(source, R.id.back, "field 'back' and method 'onViewClicked'");
    target.back = Utils.castView(view, R.id.back, "field 'back'", LinearLayout.class);
    backView = view;
    // The debouncing listener ignores a tap that arrives while a previous click is still being
    // handled, which limits duplicate requests from fast repeated taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.etInputUser = Utils.findRequiredViewAsType(source, R.id.et_input_user, "field 'etInputUser'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_button_facelogin, "field 'tvLoginFace' and method 'onViewClicked'");
    target.tvLoginFace = Utils.castView(view, R.id.tv_button_facelogin, "field 'tvLoginFace'", TextView.class);
    loginFaceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // These two views get fields only; their click listeners are set in the activity's onCreate.
    target.tvUserProtocal = Utils.findRequiredViewAsType(source, R.id.tv_user_protocal, "field 'tvUserProtocal'", TextView.class);
    target.tvConcealProtocal = Utils.findRequiredViewAsType(source, R.id.tv_conceal_protocal, "field 'tvConcealProtocal'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_button_pswlogin, "field 'tvButtonPsw' and method 'onViewClicked'");
    target.tvButtonPsw = Utils.castView(view, R.id.tv_button_pswlogin, "field 'tvButtonPsw'", TextView.class);
    pswLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // target doubles as the bound marker: it is null after the first unbind, so a repeat call
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.back = null;
    target.etInputUser = null;
    target.tvLoginFace = null;
    target.tvUserProtocal = null;
    target.tvConcealProtocal = null;
    target.tvButtonPsw = null;

    // Removing the listeners drops the references they hold to the activity through target.
    backView.setOnClickListener(null);
    backView = null;
    loginFaceView.setOnClickListener(null);
    loginFaceView = null;
    pswLoginView.setOnClickListener(null);
    pswLoginView = null;

    this.target = null;
  }
}

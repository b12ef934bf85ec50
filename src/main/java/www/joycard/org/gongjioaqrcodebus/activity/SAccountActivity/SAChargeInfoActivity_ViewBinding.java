/*
 * Connects SAChargeInfoActivity's annotated fields to views in its layout, sends clicks on four of
 * those views to onViewClicked, and undoes all of it in unbind. The constructor looks up each
 * required view by id and checks its type. It keeps the four clickable views so that unbind can
 * remove their listeners. unbind clears every target field and listener and can run only once.
 */
package www.joycard.org.gongjioaqrcodebus.activity.SAccountActivity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import www.joycard.org.gongjioaqrcodebus.R;

/**
 * The type parameter lets one binding serve any subclass of the activity, because it only touches
 * the fields and click method declared there.
 */
public class SAChargeInfoActivity_ViewBinding<T extends SAChargeInfoActivity> implements Unbinder {
  protected T target;

  /**
   * These references are held apart from the target's fields so that unbind can still reach the
   * views after it has nulled those fields.
   */
  private View ivBackView;

  private View toPayView;

  private View btnCancelView;

  private View btnSubmitView;

  public SAChargeInfoActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The description string names the field and the method, and findRequiredView puts it in the
    // exception it throws when the id is not in the layout.
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onViewClicked'");
    // castView checks the found view against ImageView and reports the same field name if the type
    // does not match.
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    ivBackView = view;
    // DebouncingOnClickListener filters out repeated clicks before calling doClick, so a quick
    // double tap reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Views with no click handler need only this type-checked lookup, so no separate reference is
    // kept for them.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.chargeType = Utils.findRequiredViewAsType(source, R.id.chargeType, "field 'chargeType'", TextView.class);
    target.payType = Utils.findRequiredViewAsType(source, R.id.payType, "field 'payType'", TextView.class);
    view = Utils.findRequiredView(source, R.id.toPay, "field 'toPay' and method 'onViewClicked'");
    target.toPay = Utils.castView(view, R.id.toPay, "field 'toPay'", TextView.class);
    toPayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.llLoadprogress = Utils.findRequiredViewAsType(source, R.id.ll_loadprogress, "field 'llLoadprogress'", LinearLayout.class);
    target.tvJInE = Utils.findRequiredViewAsType(source, R.id.tvJInE, "field 'tvJInE'", TextView.class);
    target.editPwd = Utils.findRequiredViewAsType(source, R.id.editPwd, "field 'editPwd'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btnCancel, "field 'btnCancel' and method 'onViewClicked'");
    target.btnCancel = Utils.castView(view, R.id.btnCancel, "field 'btnCancel'", Button.class);
    btnCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSubmit, "field 'btnSubmit' and method 'onViewClicked'");
    target.btnSubmit = Utils.castView(view, R.id.btnSubmit, "field 'btnSubmit'", Button.class);
    btnSubmitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.llFuKuanPwdTip = Utils.findRequiredViewAsType(source, R.id.ll_FuKuanPwd_tip, "field 'llFuKuanPwdTip'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws instead of running into the references the first call already
    // cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivBack = null;
    target.tvTitle = null;
    target.chargeType = null;
    target.payType = null;
    target.toPay = null;
    target.llLoadprogress = null;
    target.tvJInE = null;
    target.editPwd = null;
    target.btnCancel = null;
    target.btnSubmit = null;
    target.llFuKuanPwdTip = null;

    // Removing the listeners drops the anonymous classes' reference to target, so the views no
    // longer keep the activity reachable.
    ivBackView.setOnClickListener(null);
    ivBackView = null;
    toPayView.setOnClickListener(null);
    toPayView = null;
    btnCancelView.setOnClickListener(null);
    btnCancelView = null;
    btnSubmitView.setOnClickListener(null);
    btnSubmitView = null;

    this.target = null;
  }
}

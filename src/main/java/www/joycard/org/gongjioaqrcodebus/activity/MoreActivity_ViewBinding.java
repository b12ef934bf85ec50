/*
 * Binds the "more" screen's views to fields of the target activity and sends clicks on ten views
 * to its single onViewClicked, which gets the clicked view and must branch on its id. The back
 * icon and the edit text are both fields and click targets. The title text, the grid and eight
 * icon images are fields only. The eight row layouts are click targets only and are held just in
 * private fields here. unbind clears all twelve target fields and ten listeners, and may run only
 * once.
 */
package www.joycard.org.gongjioaqrcodebus.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import www.joycard.org.gongjioaqrcodebus.R;
import www.joycard.org.gongjioaqrcodebus.view.DragGridView;

/**
 * Finds the views of MoreActivity by id. Clicks on the back icon, the eight function rows and the
 * edit text go to onViewClicked.
 */
public class MoreActivity_ViewBinding<T extends MoreActivity> implements Unbinder {
  /**
   * Set in the constructor and cleared last in unbind. null marks the bindings as released.
   */
  protected T target;

  /**
   * Each of these ten views is kept only so unbind can detach its listener. The row layouts are
   * not stored on the target at all.
   */
  private View ivMoreBackView;

  private View rlQrcodeRideView;

  private View rlRechargeView;

  private View rlBalanceQueryingView;

  private View rlFaceView;

  private View rlTransferBusView;

  private View rlRealtimeBusView;

  private View rlBusnetView;

  private View rlPaymentView;

  private View tvEditView;

  public MoreActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent from source, and castView throws when the view
    // is not the requested type. Both errors name the field from the description string.
    view = Utils.findRequiredView(source, R.id.iv_more_back, "field 'ivMoreBack' and method 'onViewClicked'");
    target.ivMoreBack = Utils.castView(view, R.id.iv_more_back, "field 'ivMoreBack'", ImageView.class);
    ivMoreBackView = view;
    // All ten listeners call the same method with the clicked view, so the target can tell them
    // apart only by that view's id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // tvMore is bound without a listener.
    target.tvMore = Utils.findRequiredViewAsType(source, R.id.tv_more, "field 'tvMore'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_edit, "field 'tvEdit' and method 'onViewClicked'");
    target.tvEdit = Utils.castView(view, R.id.tv_edit, "field 'tvEdit'", TextView.class);
    tvEditView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The grid and the eight icons below are looked up as fields only. Clicks on them are not
    // wired here.
    target.dragGridView = Utils.findRequiredViewAsType(source, R.id.dragGridView, "field 'dragGridView'", DragGridView.class);
    target.ivQrcodeRide = Utils.findRequiredViewAsType(source, R.id.iv_qrcode_ride, "field 'ivQrcodeRide'", ImageView.class);
    target.ivRecharge = Utils.findRequiredViewAsType(source, R.id.iv_recharge, "field 'ivRecharge'", ImageView.class);
    target.ivBalanceQuerying = Utils.findRequiredViewAsType(source, R.id.iv_balance_querying, "field 'ivBalanceQuerying'", ImageView.class);
    target.ivFace = Utils.findRequiredViewAsType(source, R.id.iv_face, "field 'ivFace'", ImageView.class);
    target.ivTransferBus = Utils.findRequiredViewAsType(source, R.id.iv_transfer_bus, "field 'ivTransferBus'", ImageView.class);
    target.ivRealtimeBus = Utils.findRequiredViewAsType(source, R.id.iv_realtime_bus, "field 'ivRealtimeBus'", ImageView.class);
    target.ivBusnet = Utils.findRequiredViewAsType(source, R.id.iv_busnet, "field 'ivBusnet'", ImageView.class);
    target.ivPayment = Utils.findRequiredViewAsType(source, R.id.iv_payment, "field 'ivPayment'", ImageView.class);
    // The row is found with a method-only description, so no field on the target receives it.
    // rlQrcodeRideView is its only reference in this class.
    view = Utils.findRequiredView(source, R.id.rl_qrcode_ride, "method 'onViewClicked'");
    rlQrcodeRideView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_recharge, "method 'onViewClicked'");
    rlRechargeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_balance_querying, "method 'onViewClicked'");
    rlBalanceQueryingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_face, "method 'onViewClicked'");
    rlFaceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_transfer_bus, "method 'onViewClicked'");
    rlTransferBusView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_realtime_bus, "method 'onViewClicked'");
    rlRealtimeBusView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_busnet, "method 'onViewClicked'");
    rlBusnetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_payment, "method 'onViewClicked'");
    rlPaymentView = view;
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
    // Calling unbind twice throws, since the first call ends by clearing target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // After this, any use of these fields inside the target meets null, so the target must not
    // touch them once unbound.
    target.ivMoreBack = null;
    target.tvMore = null;
    target.tvEdit = null;
    target.dragGridView = null;
    target.ivQrcodeRide = null;
    target.ivRecharge = null;
    target.ivBalanceQuerying = null;
    target.ivFace = null;
    target.ivTransferBus = null;
    target.ivRealtimeBus = null;
    target.ivBusnet = null;
    target.ivPayment = null;

    // Detaching each listener removes the view's link back to target, so a view that outlives the
    // activity does not keep it reachable.
    ivMoreBackView.setOnClickListener(null);
    ivMoreBackView = null;
    tvEditView.setOnClickListener(null);
    tvEditView = null;
    rlQrcodeRideView.setOnClickListener(null);
    rlQrcodeRideView = null;
    rlRechargeView.setOnClickListener(null);
    rlRechargeView = null;
    rlBalanceQueryingView.setOnClickListener(null);
    rlBalanceQueryingView = null;
    rlFaceView.setOnClickListener(null);
    rlFaceView = null;
    rlTransferBusView.setOnClickListener(null);
    rlTransferBusView = null;
    rlRealtimeBusView.setOnClickListener(null);
    rlRealtimeBusView = null;
    rlBusnetView.setOnClickListener(null);
    rlBusnetView = null;
    rlPaymentView.setOnClickListener(null);
    rlPaymentView = null;

    this.target = null;
  }
}

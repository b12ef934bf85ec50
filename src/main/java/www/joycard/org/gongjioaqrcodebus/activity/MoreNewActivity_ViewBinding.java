/*
 * Binds the tip panel of the "more" screen to two fields of the target activity and sends clicks
 * on seventeen views to its single onViewClicked, which receives the clicked view and so must
 * branch on its id. Apart from the tip layout and its text, no view is stored on the target. The
 * two tip buttons, the back icon and fourteen function rows are click targets only and live just
 * in this class's private fields. unbind clears the two fields and the seventeen listeners, and
 * may run only once.
 */
package www.joycard.org.gongjioaqrcodebus.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import www.joycard.org.gongjioaqrcodebus.R;

/**
 * Finds the tip panel views of MoreNewActivity by id. Clicks on the function rows and the tip
 * buttons go to onViewClicked.
 */
public class MoreNewActivity_ViewBinding<T extends MoreNewActivity> implements Unbinder {
  /**
   * Holds the activity until unbind. null marks the bindings as released and makes a second unbind
   * throw.
   */
  protected T target;

  /**
   * These seventeen private fields are the only references this class keeps to the click targets.
   * unbind uses them to detach each listener.
   */
  private View tvCancelView;

  private View tvConfirmView;

  private View ivMoreBackView;

  private View rlQrcodeRideView;

  private View rlBalanceQueryingView;

  private View rlPaybillQueryingView;

  private View rlRechargeView;

  private View rlBusnetView;

  private View rlTaxicarView;

  private View rlTaxievaluateView;

  private View rlChangephoneView;

  private View rlRealtimeBusView;

  private View rlTransferBusView;

  private View rlXinyongView;

  private View rlRealnameView;

  private View rlFaceView;

  private View rlAccount2View;

  public MoreNewActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Both tip views must exist in source with the right type, or construction throws with the
    // field named in the description.
    target.llTipOpenAuthName = Utils.findRequiredViewAsType(source, R.id.ll_tip_open_auth_name, "field 'llTipOpenAuthName'", LinearLayout.class);
    target.tvTipContent = Utils.findRequiredViewAsType(source, R.id.tv_tip_content, "field 'tvTipContent'", TextView.class);
    // The cancel and confirm buttons of the tip panel are found with method-only descriptions, so
    // the target gets no field for them.
    view = Utils.findRequiredView(source, R.id.tv_cancel, "method 'onViewClicked'");
    tvCancelView = view;
    // Each debouncing listener forwards the clicked view itself. Here onViewClicked sees a view
    // whose id is tv_cancel, and the same holds for every view below.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_confirm, "method 'onViewClicked'");
    tvConfirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The back icon is click-only, so the target has no field for it.
    view = Utils.findRequiredView(source, R.id.iv_more_back, "method 'onViewClicked'");
    ivMoreBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The fourteen function rows from here on follow the same pattern: each is found, kept in a
    // private field and wired to onViewClicked.
    view = Utils.findRequiredView(source, R.id.rl_qrcode_ride, "method 'onViewClicked'");
    rlQrcodeRideView = view;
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
    view = Utils.findRequiredView(source, R.id.rl_paybill_querying, "method 'onViewClicked'");
    rlPaybillQueryingView = view;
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
    view = Utils.findRequiredView(source, R.id.rl_busnet, "method 'onViewClicked'");
    rlBusnetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_taxicar, "method 'onViewClicked'");
    rlTaxicarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_taxievaluate, "method 'onViewClicked'");
    rlTaxievaluateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_changephone, "method 'onViewClicked'");
    rlChangephoneView = view;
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
    view = Utils.findRequiredView(source, R.id.rl_transfer_bus, "method 'onViewClicked'");
    rlTransferBusView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_xinyong, "method 'onViewClicked'");
    rlXinyongView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_realname, "method 'onViewClicked'");
    rlRealnameView = view;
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
    // Last row. A row added to the layout gets no click handling until it is found, given a
    // listener here and detached in unbind.
    view = Utils.findRequiredView(source, R.id.rl_account2, "method 'onViewClicked'");
    rlAccount2View = view;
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
    // A second call throws, because target is nulled at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Only these two target fields were set in the constructor, so only they are cleared.
    target.llTipOpenAuthName = null;
    target.tvTipContent = null;

    // Each view's listener is removed before its reference is dropped. Once the field is nulled,
    // the view can no longer be reached to detach it.
    tvCancelView.setOnClickListener(null);
    tvCancelView = null;
    tvConfirmView.setOnClickListener(null);
    tvConfirmView = null;
    ivMoreBackView.setOnClickListener(null);
    ivMoreBackView = null;
    rlQrcodeRideView.setOnClickListener(null);
    rlQrcodeRideView = null;
    rlBalanceQueryingView.setOnClickListener(null);
    rlBalanceQueryingView = null;
    rlPaybillQueryingView.setOnClickListener(null);
    rlPaybillQueryingView = null;
    rlRechargeView.setOnClickListener(null);
    rlRechargeView = null;
    rlBusnetView.setOnClickListener(null);
    rlBusnetView = null;
    rlTaxicarView.setOnClickListener(null);
    rlTaxicarView = null;
    rlTaxievaluateView.setOnClickListener(null);
    rlTaxievaluateView = null;
    rlChangephoneView.setOnClickListener(null);
    rlChangephoneView = null;
    rlRealtimeBusView.setOnClickListener(null);
    rlRealtimeBusView = null;
    rlTransferBusView.setOnClickListener(null);
    rlTransferBusView = null;
    rlXinyongView.setOnClickListener(null);
    rlXinyongView = null;
    rlRealnameView.setOnClickListener(null);
    rlRealnameView = null;
    rlFaceView.setOnClickListener(null);
    rlFaceView = null;
    rlAccount2View.setOnClickListener(null);
    rlAccount2View = null;

    // Cleared last, so the guard above catches any later call.
    this.target = null;
  }
}

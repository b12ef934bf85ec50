/*
 * Connects the activity's view fields to views found in a source layout and sends clicks from nine
 * views to the activity's onViewClicked. The constructor does all lookups and wiring at once.
 * unbind undoes it by clearing the fields, removing the listeners and dropping the target. Keeping
 * each clickable view in its own field is what lets unbind detach that view's listener later.
 */
package www.joycard.org.gongjioaqrcodebus.activity.SAccountActivity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import www.joycard.org.gongjioaqrcodebus.R;

public class SecondAccountBackCardInfoActivity_ViewBinding<T extends SecondAccountBackCardInfoActivity> implements Unbinder {
  /**
   * Set in the constructor and cleared at the end of unbind. A second unbind call therefore
   * throws.
   */
  protected T target;

  /**
   * This field and the other clickable-view fields below exist so unbind can remove listeners. The
   * field views alone would not cover tv_imginput, which has no target field.
   */
  private View backView;

  private View cardyueShowOrHideView;

  private View bankcardSaccountinfoView;

  private View bankcardChargeView;

  private View bankcardTixianView;

  private View bankcardDealrecordView;

  private View tvBankcardRechargeView;

  private View tvBankcardView;

  private View tvImginputView;

  public SecondAccountBackCardInfoActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent from the layout. The text names the field and
    // method for that error message.
    view = Utils.findRequiredView(source, R.id.back, "field 'back' and method 'onViewClicked'");
    target.back = Utils.castView(view, R.id.back, "field 'back'", ImageView.class);
    backView = view;
    // Repeated fast taps are dropped, so a double tap does not start two requests or two
    // activities.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // title and cardNo are looked up and typed in one step because they have no click handler.
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", RelativeLayout.class);
    target.cardNo = Utils.findRequiredViewAsType(source, R.id.cardNo, "field 'cardNo'", TextView.class);
    view = Utils.findRequiredView(source, R.id.cardyue_showOrHide, "field 'cardyueShowOrHide' and method 'onViewClicked'");
    target.cardyueShowOrHide = Utils.castView(view, R.id.cardyue_showOrHide, "field 'cardyueShowOrHide'", ImageView.class);
    cardyueShowOrHideView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.moneyShow = Utils.findRequiredViewAsType(source, R.id.moneyShow, "field 'moneyShow'", TextView.class);
    target.moneyHide = Utils.findRequiredViewAsType(source, R.id.moneyHide, "field 'moneyHide'", TextView.class);
    target.tvCardservice = Utils.findRequiredViewAsType(source, R.id.tv_cardservice, "field 'tvCardservice'", TextView.class);
    target.bankcardCardbags = Utils.findRequiredViewAsType(source, R.id.bankcard_cardbags, "field 'bankcardCardbags'", TextView.class);
    view = Utils.findRequiredView(source, R.id.bankcard_saccountinfo, "field 'bankcardSaccountinfo' and method 'onViewClicked'");
    target.bankcardSaccountinfo = Utils.castView(view, R.id.bankcard_saccountinfo, "field 'bankcardSaccountinfo'", TextView.class);
    bankcardSaccountinfoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bankcard_charge, "field 'bankcardCharge' and method 'onViewClicked'");
    target.bankcardCharge = Utils.castView(view, R.id.bankcard_charge, "field 'bankcardCharge'", TextView.class);
    bankcardChargeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bankcard_tixian, "field 'bankcardTixian' and method 'onViewClicked'");
    target.bankcardTixian = Utils.castView(view, R.id.bankcard_tixian, "field 'bankcardTixian'", TextView.class);
    bankcardTixianView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bankcard_dealrecord, "field 'bankcardDealrecord' and method 'onViewClicked'");
    target.bankcardDealrecord = Utils.castView(view, R.id.bankcard_dealrecord, "field 'bankcardDealrecord'", TextView.class);
    bankcardDealrecordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // llLoadprogress is only shown and hidden by the activity, so it gets a field but no listener.
    target.llLoadprogress = Utils.findRequiredViewAsType(source, R.id.ll_loadprogress, "field 'llLoadprogress'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_bankcard_recharge, "field 'tvBankcardRecharge' and method 'onViewClicked'");
    target.tvBankcardRecharge = Utils.castView(view, R.id.tv_bankcard_recharge, "field 'tvBankcardRecharge'", TextView.class);
    tvBankcardRechargeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_bankcard, "field 'tvBankcard' and method 'onViewClicked'");
    target.tvBankcard = Utils.castView(view, R.id.tv_bankcard, "field 'tvBankcard'", TextView.class);
    tvBankcardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The description names only the method because tv_imginput is bound to onViewClicked without
    // any field.
    view = Utils.findRequiredView(source, R.id.tv_imginput, "method 'onViewClicked'");
    tvImginputView = view;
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
    // Guards against clearing twice, since target is nulled at the end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulls every view field so the activity stops holding the views after unbind.
    target.back = null;
    target.title = null;
    target.cardNo = null;
    target.cardyueShowOrHide = null;
    target.moneyShow = null;
    target.moneyHide = null;
    target.tvCardservice = null;
    target.bankcardCardbags = null;
    target.bankcardSaccountinfo = null;
    target.bankcardCharge = null;
    target.bankcardTixian = null;
    target.bankcardDealrecord = null;
    target.llLoadprogress = null;
    target.tvBankcardRecharge = null;
    target.tvBankcard = null;

    // Each listener captures the target, so removing it drops that reference from the view.
    backView.setOnClickListener(null);
    backView = null;
    cardyueShowOrHideView.setOnClickListener(null);
    cardyueShowOrHideView = null;
    bankcardSaccountinfoView.setOnClickListener(null);
    bankcardSaccountinfoView = null;
    bankcardChargeView.setOnClickListener(null);
    bankcardChargeView = null;
    bankcardTixianView.setOnClickListener(null);
    bankcardTixianView = null;
    bankcardDealrecordView.setOnClickListener(null);
    bankcardDealrecordView = null;
    tvBankcardRechargeView.setOnClickListener(null);
    tvBankcardRechargeView = null;
    tvBankcardView.setOnClickListener(null);
    tvBankcardView = null;
    tvImginputView.setOnClickListener(null);
    tvImginputView = null;

    // Marks the binding as cleared for the guard above.
    this.target = null;
  }
}

/*
 * Binds the recharge screen's views from a source view into the matching fields of an
 * NFCChongZhiActivity, then releases them on unbind. The constructor looks up each id through
 * Butterknife's Utils.findRequiredViewAsType, which throws if a view is missing or has another
 * type, so the layout must contain all seventeen ids. unbind nulls every field so the activity no
 * longer keeps the views, and it may run only once per binding.
 */
package www.joycard.org.gongjioaqrcodebus.activity.nfc;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import www.joycard.org.gongjioaqrcodebus.R;

/**
 * The generic bound lets the same binding fill any subclass of NFCChongZhiActivity that has these
 * fields.
 */
public class NFCChongZhiActivity_ViewBinding<T extends NFCChongZhiActivity> implements Unbinder {
  /**
   * Holds the activity until unbind; null afterwards marks the binding as already cleared.
   */
  protected T target;

  public NFCChongZhiActivity_ViewBinding(T target, View source) {
    this.target = target;

    // The quoted string names the field in the failure message when this id is absent or is not an
    // ImageView.
    target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'ivBack'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.cardNo = Utils.findRequiredViewAsType(source, R.id.card_no, "field 'cardNo'", TextView.class);
    target.cardBalance = Utils.findRequiredViewAsType(source, R.id.card_balance, "field 'cardBalance'", TextView.class);
    target.tvChooseMoney = Utils.findRequiredViewAsType(source, R.id.tv_choose_money, "field 'tvChooseMoney'", TextView.class);
    target.etInputMoney = Utils.findRequiredViewAsType(source, R.id.et_input_money, "field 'etInputMoney'", EditText.class);
    target.llChongzhiInput = Utils.findRequiredViewAsType(source, R.id.ll_chongzhi_input, "field 'llChongzhiInput'", LinearLayout.class);
    // The six preset amount views are bound one by one, each to its own field; none gets a
    // listener here.
    target.rechargeMoney10 = Utils.findRequiredViewAsType(source, R.id.recharge_money_10, "field 'rechargeMoney10'", TextView.class);
    target.rechargeMoney20 = Utils.findRequiredViewAsType(source, R.id.recharge_money_20, "field 'rechargeMoney20'", TextView.class);
    target.rechargeMoney30 = Utils.findRequiredViewAsType(source, R.id.recharge_money_30, "field 'rechargeMoney30'", TextView.class);
    target.rechargeMoney50 = Utils.findRequiredViewAsType(source, R.id.recharge_money_50, "field 'rechargeMoney50'", TextView.class);
    target.rechargeMoney100 = Utils.findRequiredViewAsType(source, R.id.recharge_money_100, "field 'rechargeMoney100'", TextView.class);
    target.rechargeMoney200 = Utils.findRequiredViewAsType(source, R.id.recharge_money_200, "field 'rechargeMoney200'", TextView.class);
    target.ivPaytypechoose = Utils.findRequiredViewAsType(source, R.id.iv_paytypechoose, "field 'ivPaytypechoose'", ImageView.class);
    target.llChongzhiPaytype = Utils.findRequiredViewAsType(source, R.id.ll_chongzhi_paytype, "field 'llChongzhiPaytype'", LinearLayout.class);
    target.btRecharge = Utils.findRequiredViewAsType(source, R.id.btn_recharge, "field 'btRecharge'", Button.class);
    target.activityRecharge = Utils.findRequiredViewAsType(source, R.id.activity_recharge, "field 'activityRecharge'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws instead of silently doing nothing, because target was cleared the
    // first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivBack = null;
    target.tvTitle = null;
    target.cardNo = null;
    target.cardBalance = null;
    target.tvChooseMoney = null;
    target.etInputMoney = null;
    target.llChongzhiInput = null;
    target.rechargeMoney10 = null;
    target.rechargeMoney20 = null;
    target.rechargeMoney30 = null;
    target.rechargeMoney50 = null;
    target.rechargeMoney100 = null;
    target.rechargeMoney200 = null;
    target.ivPaytypechoose = null;
    target.llChongzhiPaytype = null;
    target.btRecharge = null;
    target.activityRecharge = null;

    // Clearing target last is what makes the guard above fire on any later call.
    this.target = null;
  }
}

/*
 * Connects SecondAccountChargeActivity to its layout when ButterKnife.bind(this) runs in onCreate.
 * The constructor finds each view by id and stores it in the activity's package-visible field. For
 * the four clickable views, it also keeps the view and installs a debouncing listener that calls
 * onViewClicked. unbind reverses all of this and may run only once.
 */
package www.joycard.org.gongjioaqrcodebus.activity.SAccountActivity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import www.joycard.org.gongjioaqrcodebus.R;

public class SecondAccountChargeActivity_ViewBinding<T extends SecondAccountChargeActivity> implements Unbinder {
  /**
   * The bound activity; null after unbind, which is how a second unbind is detected.
   */
  protected T target;

  /**
   * The clickable views are kept so unbind can remove their listeners after the activity's own
   * fields are cleared.
   */
  private View backClickView;

  private View submitClickView;

  private View btnAllClickView;

  private View llCardClickView;

  public SecondAccountChargeActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with the given description if the id is missing from the layout, so a
    // layout change without the matching view breaks binding at startup.
    view = Utils.findRequiredView(source, R.id.back, "field 'back' and method 'onViewClicked'");
    target.back = Utils.castView(view, R.id.back, "field 'back'", LinearLayout.class);
    backClickView = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so one tap cannot start two submits or
    // two pickers; the clicked view is passed on so onViewClicked can switch on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // findRequiredViewAsType finds and casts in one step; a view of another type fails with the
    // field name in the message.
    target.titleName = Utils.findRequiredViewAsType(source, R.id.title_name, "field 'titleName'", TextView.class);
    target.tvCard = Utils.findRequiredViewAsType(source, R.id.tvCard, "field 'tvCard'", TextView.class);
    target.tvHint = Utils.findRequiredViewAsType(source, R.id.tvHint, "field 'tvHint'", TextView.class);
    target.TvMoneyRuOrChu = Utils.findRequiredViewAsType(source, R.id.TvMoneyRuOrChu, "field 'TvMoneyRuOrChu'", TextView.class);
    target.EDzhuanRuChange = Utils.findRequiredViewAsType(source, R.id.EDzhuanRuChange, "field 'EDzhuanRuChange'", EditText.class);
    target.llZhuanRu = Utils.findRequiredViewAsType(source, R.id.llZhuanRu, "field 'llZhuanRu'", LinearLayout.class);
    // The submit button reaches the same onViewClicked as back, all-out and card, which tells them
    // apart by view id.
    view = Utils.findRequiredView(source, R.id.submitZhuanRu, "field 'submitZhuanRu' and method 'onViewClicked'");
    target.submitZhuanRu = Utils.castView(view, R.id.submitZhuanRu, "field 'submitZhuanRu'", Button.class);
    submitClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.llLoadprogress = Utils.findRequiredViewAsType(source, R.id.ll_loadprogress, "field 'llLoadprogress'", LinearLayout.class);
    target.TvMoneyAllHint = Utils.findRequiredViewAsType(source, R.id.TvMoneyAllHint, "field 'TvMoneyAllHint'", TextView.class);
    target.TvMoneyAll = Utils.findRequiredViewAsType(source, R.id.TvMoneyAll, "field 'TvMoneyAll'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnAllZhuanChu, "field 'btnAllZhuanChu' and method 'onViewClicked'");
    target.btnAllZhuanChu = Utils.castView(view, R.id.btnAllZhuanChu, "field 'btnAllZhuanChu'", Button.class);
    btnAllClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.llYuEZhuanChu = Utils.findRequiredViewAsType(source, R.id.llYuEZhuanChu, "field 'llYuEZhuanChu'", LinearLayout.class);
    target.rlZhuanChu = Utils.findRequiredViewAsType(source, R.id.rlZhuanChu, "field 'rlZhuanChu'", RelativeLayout.class);
    target.rlZhuan = Utils.findRequiredViewAsType(source, R.id.rlZhuan, "field 'rlZhuan'", RelativeLayout.class);
    // The card row is clickable and opens the bank card picker through onViewClicked.
    view = Utils.findRequiredView(source, R.id.llCard, "field 'llCard' and method 'onViewClicked'");
    target.llCard = Utils.castView(view, R.id.llCard, "field 'llCard'", LinearLayout.class);
    llCardClickView = view;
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
    // Calling unbind twice throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clearing the fields drops the activity's references to its views.
    target.back = null;
    target.titleName = null;
    target.tvCard = null;
    target.tvHint = null;
    target.TvMoneyRuOrChu = null;
    target.EDzhuanRuChange = null;
    target.llZhuanRu = null;
    target.submitZhuanRu = null;
    target.llLoadprogress = null;
    target.TvMoneyAllHint = null;
    target.TvMoneyAll = null;
    target.btnAllZhuanChu = null;
    target.llYuEZhuanChu = null;
    target.rlZhuanChu = null;
    target.rlZhuan = null;
    target.llCard = null;


    // Listeners are removed so the views no longer reach the activity through the debouncing
    // callbacks.
    backClickView.setOnClickListener(null);
    backClickView = null;
    submitClickView.setOnClickListener(null);
    submitClickView = null;
    btnAllClickView.setOnClickListener(null);
    btnAllClickView = null;
    llCardClickView.setOnClickListener(null);
    llCardClickView = null;
    this.target = null;
  }
}

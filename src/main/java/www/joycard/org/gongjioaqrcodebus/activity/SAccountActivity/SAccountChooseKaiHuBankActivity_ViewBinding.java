/*
 * Connects SAccountChooseKaiHuBankActivity's six annotated fields to views in its layout and sends
 * clicks on the back icon and the add-card button to onViewClicked. unbind clears the fields and
 * both listeners and can run only once.
 */
package www.joycard.org.gongjioaqrcodebus.activity.SAccountActivity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import www.joycard.org.gongjioaqrcodebus.R;

public class SAccountChooseKaiHuBankActivity_ViewBinding<T extends SAccountChooseKaiHuBankActivity> implements Unbinder {
  protected T target;

  /**
   * The two clickable views are held apart from the target's fields so that unbind can remove
   * their listeners after nulling those fields.
   */
  private View ivBackView;

  private View addBankCardView;

  public SAccountChooseKaiHuBankActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onViewClicked'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    ivBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.rlTitle = Utils.findRequiredViewAsType(source, R.id.rl_title, "field 'rlTitle'", RelativeLayout.class);
    // The field RView is looked up under the id PullLView and must be a PullToRefreshListView; any
    // other view type there makes the lookup throw.
    target.RView = Utils.findRequiredViewAsType(source, R.id.PullLView, "field 'RView'", PullToRefreshListView.class);
    view = Utils.findRequiredView(source, R.id.AddBankCard, "field 'AddBankCard' and method 'onViewClicked'");
    target.AddBankCard = Utils.castView(view, R.id.AddBankCard, "field 'AddBankCard'", Button.class);
    addBankCardView = view;
    // Debouncing filters out repeated taps, so a quick double tap on the add-card button calls
    // onViewClicked once.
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
    // A second unbind throws instead of running into the references the first call already
    // cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivBack = null;
    target.tvTitle = null;
    target.rlTitle = null;
    target.RView = null;
    target.AddBankCard = null;
    target.llLoadprogress = null;

    // Removing the listeners drops their reference to target, so the activity is no longer
    // reachable through these views.
    ivBackView.setOnClickListener(null);
    ivBackView = null;
    addBankCardView.setOnClickListener(null);
    addBankCardView = null;

    this.target = null;
  }
}

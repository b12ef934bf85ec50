/*
 * Connects the deal record activity's view fields to views in its layout and later clears them.
 * The constructor looks up each required view by id, casts it and assigns it to the target's
 * field. It also gives the back view a debounced click listener that calls onViewClicked. unbind
 * sets every assigned field to null, removes that listener, and throws if the bindings were
 * already cleared.
 */
package www.joycard.org.gongjioaqrcodebus.activity.SAccountActivity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import www.joycard.org.gongjioaqrcodebus.R;

public class SecondAccountDealRecordActivity_ViewBinding<T extends SecondAccountDealRecordActivity> implements Unbinder {
  protected T target;

  /**
   * Keeps the back view so unbind can remove the click listener set on it.
   */
  private View view2131296346;

  public SecondAccountDealRecordActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.back, "field 'back' and method 'onViewClicked'");
    target.back = Utils.castView(view, R.id.back, "field 'back'", LinearLayout.class);
    view2131296346 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    target.titleName = Utils.findRequiredViewAsType(source, R.id.title_name, "field 'titleName'", TextView.class);
    target.rView = Utils.findRequiredViewAsType(source, R.id.rView, "field 'rView'", RecyclerView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", SmartRefreshLayout.class);
    target.llLoadprogress = Utils.findRequiredViewAsType(source, R.id.ll_loadprogress, "field 'llLoadprogress'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran, so a second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.back = null;
    target.titleName = null;
    target.rView = null;
    target.refreshLayout = null;
    target.llLoadprogress = null;

    view2131296346.setOnClickListener(null);
    view2131296346 = null;

    this.target = null;
  }
}

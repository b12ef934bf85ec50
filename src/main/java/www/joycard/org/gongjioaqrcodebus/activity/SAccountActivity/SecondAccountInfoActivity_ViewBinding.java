/*
 * Wires the account-info screen's views into a SecondAccountInfoActivity and later undoes that
 * wiring. The constructor looks up each view in the source layout and stores it in the matching
 * field of the target. For five of those views it also keeps a private reference and attaches a
 * debounced click listener that forwards to target.onViewClicked. unbind must run once, after
 * binding: it clears the target's view fields, detaches those five listeners and drops the target,
 * so the views stop pointing back at the activity.
 */
package www.joycard.org.gongjioaqrcodebus.activity.SAccountActivity;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import www.joycard.org.gongjioaqrcodebus.R;

public class SecondAccountInfoActivity_ViewBinding<T extends SecondAccountInfoActivity> implements Unbinder {
  /**
   * Held until unbind and set to null at its end; that null is how a second unbind is detected.
   */
  protected T target;

  /**
   * Each private view field below holds one view that was given a click listener, so unbind can
   * remove that listener later.
   */
  private View view2131296346;

  private View view2131296425;

  private View view2131296372;

  private View view2131296289;

  private View view2131297510;

  /**
   * Every lookup is required. If a view with the given id is absent, or a cast view has another
   * type, binding stops with an exception whose message includes the quoted field/method
   * description.
   */
  public SecondAccountInfoActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // Reused for each clickable view: it is stored in the target field, then in its private field,
    // then given its listener.
    View view;
    view = Utils.findRequiredView(source, R.id.back, "field 'back' and method 'onViewClicked'");
    target.back = Utils.castView(view, R.id.back, "field 'back'", LinearLayout.class);
    view2131296346 = view;
    // All five listeners call the same onViewClicked with the clicked view, so the activity tells
    // them apart only by the view passed in. The debouncing base class drops a repeat click that
    // arrives before the previous one has been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Views with no click handling are only assigned; no private copy is kept, because there is no
    // listener to remove.
    target.titleName = Utils.findRequiredViewAsType(source, R.id.title_name, "field 'titleName'", TextView.class);
    target.tvHint = Utils.findRequiredViewAsType(source, R.id.tvHint, "field 'tvHint'", TextView.class);
    target.rlName = Utils.findRequiredViewAsType(source, R.id.rlName, "field 'rlName'", RelativeLayout.class);
    target.oneLine = Utils.findRequiredViewAsType(source, R.id.one_line, "field 'oneLine'", TextView.class);
    target.tvCardNo = Utils.findRequiredViewAsType(source, R.id.tvCardNo, "field 'tvCardNo'", TextView.class);
    view = Utils.findRequiredView(source, R.id.copeCardNo, "field 'copeCardNo' and method 'onViewClicked'");
    target.copeCardNo = Utils.castView(view, R.id.copeCardNo, "field 'copeCardNo'", TextView.class);
    view2131296425 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.rlCardNo = Utils.findRequiredViewAsType(source, R.id.rlCardNo, "field 'rlCardNo'", RelativeLayout.class);
    target.twoLine = Utils.findRequiredViewAsType(source, R.id.two_line, "field 'twoLine'", TextView.class);
    target.tvUserName = Utils.findRequiredViewAsType(source, R.id.tvUserName, "field 'tvUserName'", TextView.class);
    target.rlUserName = Utils.findRequiredViewAsType(source, R.id.rlUserName, "field 'rlUserName'", RelativeLayout.class);
    target.threeLine = Utils.findRequiredViewAsType(source, R.id.three_line, "field 'threeLine'", TextView.class);
    target.tvRegisterDate = Utils.findRequiredViewAsType(source, R.id.tvRegisterDate, "field 'tvRegisterDate'", TextView.class);
    target.rlRegisterDate = Utils.findRequiredViewAsType(source, R.id.rlRegisterDate, "field 'rlRegisterDate'", RelativeLayout.class);
    target.fourLine = Utils.findRequiredViewAsType(source, R.id.four_line, "field 'fourLine'", TextView.class);
    target.tvBindCardInfo = Utils.findRequiredViewAsType(source, R.id.tvBindCardInfo, "field 'tvBindCardInfo'", TextView.class);
    target.cardNo = Utils.findRequiredViewAsType(source, R.id.cardNo, "field 'cardNo'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnXiaoKa, "field 'btnXiaoKa' and method 'onViewClicked'");
    target.btnXiaoKa = Utils.castView(view, R.id.btnXiaoKa, "field 'btnXiaoKa'", Button.class);
    view2131296372 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.llLoadprogress = Utils.findRequiredViewAsType(source, R.id.ll_loadprogress, "field 'llLoadprogress'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.ToUnBindCard, "field 'ToUnBindCard' and method 'onViewClicked'");
    target.ToUnBindCard = Utils.castView(view, R.id.ToUnBindCard, "field 'ToUnBindCard'", TextView.class);
    view2131296289 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.llCardinfoHasBind = Utils.findRequiredViewAsType(source, R.id.llCardinfo_hasBind, "field 'llCardinfoHasBind'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.unBindCard, "field 'unBindCard' and method 'onViewClicked'");
    target.unBindCard = Utils.castView(view, R.id.unBindCard, "field 'unBindCard'", TextView.class);
    view2131297510 = view;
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
    // A second call, or a call after the target was cleared, fails here instead of dereferencing
    // views that have already been released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the target's fields means the activity no longer holds any of these views after
    // unbind.
    target.back = null;
    target.titleName = null;
    target.tvHint = null;
    target.rlName = null;
    target.oneLine = null;
    target.tvCardNo = null;
    target.copeCardNo = null;
    target.rlCardNo = null;
    target.twoLine = null;
    target.tvUserName = null;
    target.rlUserName = null;
    target.threeLine = null;
    target.tvRegisterDate = null;
    target.rlRegisterDate = null;
    target.fourLine = null;
    target.tvBindCardInfo = null;
    target.cardNo = null;
    target.btnXiaoKa = null;
    target.llLoadprogress = null;
    target.ToUnBindCard = null;
    target.llCardinfoHasBind = null;
    target.unBindCard = null;

    // Detaching each listener drops the view's hold on the anonymous listener, which captured the
    // target.
    view2131296346.setOnClickListener(null);
    view2131296346 = null;
    view2131296425.setOnClickListener(null);
    view2131296425 = null;
    view2131296372.setOnClickListener(null);
    view2131296372 = null;
    view2131296289.setOnClickListener(null);
    view2131296289 = null;
    view2131297510.setOnClickListener(null);
    view2131297510 = null;

    // Cleared last, so the null check at the top rejects any later call.
    this.target = null;
  }
}

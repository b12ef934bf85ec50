/*
 * Binds the views of SecondAccountAuthRealNameActivity by id and sends clicks on back,
 * ivIDCardZheng, ivIDCardFan and btnNext to its onViewClicked. The constructor fills each target
 * field and fails with a message naming the field if a required view is missing. It keeps the four
 * clicked views so that unbind can detach their listeners. unbind clears every field and listener,
 * and a second call throws IllegalStateException.
 */
package www.joycard.org.gongjioaqrcodebus.activity.SAccountActivity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import www.joycard.org.gongjioaqrcodebus.R;

public class SecondAccountAuthRealNameActivity_ViewBinding<T extends SecondAccountAuthRealNameActivity> implements Unbinder {
  protected T target;

  /**
   * Each of these four fields holds one view that was given a click listener, so unbind can remove
   * that listener later.
   */
  private View view2131296346;

  private View view2131296549;

  private View view2131296548;

  private View view2131296370;

  public SecondAccountAuthRealNameActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.back, "field 'back' and method 'onViewClicked'");
    target.back = Utils.castView(view, R.id.back, "field 'back'", LinearLayout.class);
    view2131296346 = view;
    // DebouncingOnClickListener ignores a click that arrives while an earlier click is still being
    // debounced, so rapid taps reach onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    // Views with no click handler are found and cast in one step, and no reference to them is kept
    // apart from the target field.
    target.titleName = Utils.findRequiredViewAsType(source, R.id.title_name, "field 'titleName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ivIDCardZheng, "field 'ivIDCardZheng' and method 'onViewClicked'");
    target.ivIDCardZheng = Utils.castView(view, R.id.ivIDCardZheng, "field 'ivIDCardZheng'", ImageView.class);
    view2131296549 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivIDCardFan, "field 'ivIDCardFan' and method 'onViewClicked'");
    target.ivIDCardFan = Utils.castView(view, R.id.ivIDCardFan, "field 'ivIDCardFan'", ImageView.class);
    view2131296548 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnNext, "field 'btnNext' and method 'onViewClicked'");
    target.btnNext = Utils.castView(view, R.id.btnNext, "field 'btnNext'", Button.class);
    view2131296370 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.llLoadprogress = Utils.findRequiredViewAsType(source, R.id.ll_loadprogress, "field 'llLoadprogress'", LinearLayout.class);
    target.llTip2 = Utils.findRequiredViewAsType(source, R.id.ll_tip2, "field 'llTip2'", LinearLayout.class);
    target.llTip1 = Utils.findRequiredViewAsType(source, R.id.ll_tip1, "field 'llTip1'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // target is null only after an earlier unbind, so this check makes a second unbind fail
    // loudly.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.back = null;
    target.titleName = null;
    target.ivIDCardZheng = null;
    target.ivIDCardFan = null;
    target.btnNext = null;
    target.llLoadprogress = null;
    target.llTip2 = null;
    target.llTip1 = null;

    // The listeners are removed before the references are dropped, because each anonymous listener
    // holds the target activity.
    view2131296346.setOnClickListener(null);
    view2131296346 = null;
    view2131296549.setOnClickListener(null);
    view2131296549 = null;
    view2131296548.setOnClickListener(null);
    view2131296548 = null;
    view2131296370.setOnClickListener(null);
    view2131296370 = null;

    this.target = null;
  }
}

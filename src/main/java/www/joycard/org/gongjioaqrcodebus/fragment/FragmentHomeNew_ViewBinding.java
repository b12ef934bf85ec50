/*
 * Connects FragmentHomeNew to its inflated layout for ButterKnife. The constructor looks up each
 * view by id and stores it in the fragment's field. It gives the clickable views a
 * DebouncingOnClickListener that forwards to onViewClicked. It keeps its own reference to each
 * clickable view, so unbind can remove those listeners after it has cleared the fragment's fields.
 * A binding can be cleared once, and a second unbind throws.
 */
package www.joycard.org.gongjioaqrcodebus.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import www.joycard.org.gongjioaqrcodebus.R;
import www.joycard.org.gongjioaqrcodebus.view.NestRecyclerView;

public class FragmentHomeNew_ViewBinding<T extends FragmentHomeNew> implements Unbinder {
  /**
   * The bound fragment. unbind sets it to null, and that is how a repeated unbind is detected.
   */
  protected T target;

  /**
   * Own references to the nine clicked views, kept so unbind can detach their listeners. ivHometop
   * and nrvNews get no listener, so they have no copy here.
   */
  private View llAboutEltView;

  private View llAlreadyLineView;

  private View llUserGuideView;

  private View llHomeRechargeView;

  private View llHomeAuthNmaeView;

  private View llHomePayrecordView;

  private View llHomeMoreView;

  private View tvHomeMorenewsView;

  private View ivHomeQrcodeView;

  public FragmentHomeNew_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The findRequired lookups fail with the given description when an id is absent from the
    // layout, so a missing view is reported at bind time rather than on first use.
    target.ivHometop = Utils.findRequiredViewAsType(source, R.id.iv_hometop, "field 'ivHometop'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.ll_about_elt, "field 'llAboutElt' and method 'onViewClicked'");
    target.llAboutElt = Utils.castView(view, R.id.ll_about_elt, "field 'llAboutElt'", LinearLayout.class);
    llAboutEltView = view;
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so a double tap does
    // not run onViewClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_already_line, "field 'llAlreadyLine' and method 'onViewClicked'");
    target.llAlreadyLine = Utils.castView(view, R.id.ll_already_line, "field 'llAlreadyLine'", LinearLayout.class);
    llAlreadyLineView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_user_guide, "field 'llUserGuide' and method 'onViewClicked'");
    target.llUserGuide = Utils.castView(view, R.id.ll_user_guide, "field 'llUserGuide'", LinearLayout.class);
    llUserGuideView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_home_recharge, "field 'llHomeRecharge' and method 'onViewClicked'");
    target.llHomeRecharge = Utils.castView(view, R.id.ll_home_recharge, "field 'llHomeRecharge'", LinearLayout.class);
    llHomeRechargeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_home_authname, "field 'llHomeAuthNmae' and method 'onViewClicked'");
    target.llHomeAuthNmae = Utils.castView(view, R.id.ll_home_authname, "field 'llHomeAuthNmae'", LinearLayout.class);
    llHomeAuthNmaeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_home_payrecord, "field 'llHomePayrecord' and method 'onViewClicked'");
    target.llHomePayrecord = Utils.castView(view, R.id.ll_home_payrecord, "field 'llHomePayrecord'", LinearLayout.class);
    llHomePayrecordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_home_more, "field 'llHomeMore' and method 'onViewClicked'");
    target.llHomeMore = Utils.castView(view, R.id.ll_home_more, "field 'llHomeMore'", LinearLayout.class);
    llHomeMoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.nrvNews = Utils.findRequiredViewAsType(source, R.id.nrv_news, "field 'nrvNews'", NestRecyclerView.class);
    view = Utils.findRequiredView(source, R.id.tv_home_morenews, "field 'tvHomeMorenews' and method 'onViewClicked'");
    target.tvHomeMorenews = Utils.castView(view, R.id.tv_home_morenews, "field 'tvHomeMorenews'", TextView.class);
    tvHomeMorenewsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The QR image has a click handler but no field on the fragment, so this binding holds its
    // only reference.
    view = Utils.findRequiredView(source, R.id.iv_home_qrcode, "method 'onViewClicked'");
    ivHomeQrcodeView = view;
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
    // target is null only after an earlier unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // The fragment's fields are cleared first. The views below stay reachable because this object
    // holds its own references to them.
    target.ivHometop = null;
    target.llAboutElt = null;
    target.llAlreadyLine = null;
    target.llUserGuide = null;
    target.llHomeRecharge = null;
    target.llHomeAuthNmae = null;
    target.llHomePayrecord = null;
    target.llHomeMore = null;
    target.nrvNews = null;
    target.tvHomeMorenews = null;

    // Removing each listener breaks the link from the view back to target through the anonymous
    // listener.
    llAboutEltView.setOnClickListener(null);
    llAboutEltView = null;
    llAlreadyLineView.setOnClickListener(null);
    llAlreadyLineView = null;
    llUserGuideView.setOnClickListener(null);
    llUserGuideView = null;
    llHomeRechargeView.setOnClickListener(null);
    llHomeRechargeView = null;
    llHomeAuthNmaeView.setOnClickListener(null);
    llHomeAuthNmaeView = null;
    llHomePayrecordView.setOnClickListener(null);
    llHomePayrecordView = null;
    llHomeMoreView.setOnClickListener(null);
    llHomeMoreView = null;
    tvHomeMorenewsView.setOnClickListener(null);
    tvHomeMorenewsView = null;
    ivHomeQrcodeView.setOnClickListener(null);
    ivHomeQrcodeView = null;

    // Marks the binding as cleared for the check at the top of unbind.
    this.target = null;
  }
}

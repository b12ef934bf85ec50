/*
 * Connects SecondAccountOpenSmallProtocolActivity to its layout. The constructor finds four
 * required views in source: the back icon, the checkbox and two protocol text views. It casts each
 * one to its field type, stores it on the target and gives it a click listener that forwards to
 * target.onViewClicked. Utils.findRequiredView and castView throw an exception if an id is missing
 * from the layout or belongs to a view of another type. The views are also kept here so that
 * unbind can null the target's fields, remove the listeners and drop the target.
 */
package www.joycard.org.gongjioaqrcodebus.activity.SAccountActivity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import www.joycard.org.gongjioaqrcodebus.R;

public class SecondAccountOpenSmallProtocolActivity_ViewBinding<T extends SecondAccountOpenSmallProtocolActivity> implements Unbinder {
    /**
     * The bound activity; unbind sets it to null, which marks the binding as cleared.
     */
    protected T target;

    /**
     * These keep the four bound views so unbind can detach the click listeners set on them.
     */
    private View view2131296558;
    private View view2131296410;
    private View view2131297436;
    private View view2131297370;

    public SecondAccountOpenSmallProtocolActivity_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onViewClicked'");
        target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
        view2131296558 = view;
        // Butterknife's debouncing listener drops a click that comes right after another, then
        // passes the view to onViewClicked. The same handler serves all four views, so it has to
        // tell them apart by id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.checkbox, "field 'checkbox' and method 'onViewClicked'");
        target.checkbox = Utils.castView(view, R.id.checkbox, "field 'checkbox'", CheckBox.class);
        view2131296410 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_smallprotocol, "field 'tvSmallprotocol' and method 'onViewClicked'");
        target.tvSmallprotocol = Utils.castView(view, R.id.tv_smallprotocol, "field 'tvSmallprotocol'", TextView.class);
        view2131297436 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_open_protocol, "field 'tvOpenProtocol' and method 'onViewClicked'");
        target.tvOpenProtocol = Utils.castView(view, R.id.tv_open_protocol, "field 'tvOpenProtocol'", TextView.class);
        view2131297370 = view;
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
        // A second unbind throws here instead of clearing the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.ivBack = null;
        target.checkbox = null;
        target.tvSmallprotocol = null;
        target.tvOpenProtocol = null;

        view2131296558.setOnClickListener(null);
        view2131296558 = null;
        view2131296410.setOnClickListener(null);
        view2131296410 = null;
        view2131297436.setOnClickListener(null);
        view2131297436 = null;
        view2131297370.setOnClickListener(null);
        view2131297370 = null;

        this.target = null;
    }
}

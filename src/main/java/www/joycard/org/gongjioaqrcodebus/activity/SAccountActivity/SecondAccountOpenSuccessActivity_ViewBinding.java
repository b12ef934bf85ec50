/*
 * Binds SecondAccountOpenSuccessActivity's back ImageView and finish TextView from source, giving
 * each a debouncing click listener that calls target.onViewClicked. Both views are kept so unbind
 * can remove their listeners after nulling the target's fields. The target reference is then
 * dropped, and a second unbind throws IllegalStateException.
 */
package www.joycard.org.gongjioaqrcodebus.activity.SAccountActivity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import www.joycard.org.gongjioaqrcodebus.R;

public class SecondAccountOpenSuccessActivity_ViewBinding<T extends SecondAccountOpenSuccessActivity> implements Unbinder {
    protected T target;

    /**
     * These hold the bound views for unbind, because the target's fields are nulled before the
     * listeners are removed.
     */
    private View view2131296346;
    private View view2131296501;

    public SecondAccountOpenSuccessActivity_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        // Both lookups throw if the layout lacks the id; the quoted text names the field and
        // method in that error message.
        view = Utils.findRequiredView(source, R.id.back, "field 'back' and method 'onViewClicked'");
        target.back = Utils.castView(view, R.id.back, "field 'back'", ImageView.class);
        view2131296346 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.finish, "field 'finish' and method 'onViewClicked'");
        target.finish = Utils.castView(view, R.id.finish, "field 'finish'", TextView.class);
        view2131296501 = view;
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
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.back = null;
        target.finish = null;

        view2131296346.setOnClickListener(null);
        view2131296346 = null;
        view2131296501.setOnClickListener(null);
        view2131296501 = null;

        this.target = null;
    }
}

/*
 * Shows a fixed about screen whose only behaviour is a back button that closes the activity.
 * onCreate inflates the layout, initView looks up the button and initListener attaches this
 * activity as its click handler. That order must hold, because the listener needs the button
 * lookup to have returned a view.
 */
package www.joycard.org.gongjioaqrcodebus.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import www.joycard.org.gongjioaqrcodebus.R;

public class AbouTuiKuanActivity extends BaseActivity implements View.OnClickListener{

    private ImageView about_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_abouttuikuan);
        initView();
        initListener();
    }

    @Override
    protected void initView() {
        about_back = (ImageView) findViewById(R.id.about_back);
    }

    private void initListener(){
        about_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener, so the default branch is not
        // reached by the shown code.
        switch (v.getId()){
            case R.id.about_back:   //返回按钮
                finish();
                break;
            default:
                break;
        }

    }
}

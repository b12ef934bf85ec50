/*
 * Shows an about page. onCreate inflates the layout and wires the back button through initView and
 * initListener. It then fills five text views with fixed paragraphs in which chosen character
 * ranges are made bold with StyleSpan. Clicking back finishes the activity; nothing else on the
 * page responds to input.
 */
package www.joycard.org.gongjioaqrcodebus.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import www.joycard.org.gongjioaqrcodebus.R;

public class AboutELTActivity extends BaseActivity implements View.OnClickListener{

    private ImageView about_back;
    private TextView aboutText1;
    private TextView aboutText21;
    private TextView aboutText22;
    private TextView aboutText23;
    private TextView aboutText24;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboute);
        initView();
        initListener();

        // These lookups must come after setContentView; before it they return null, and the
        // setText calls below would throw.
        aboutText1 = findViewById(R.id.about_text1);
        aboutText21 = findViewById(R.id.about_text21);
        aboutText22 = findViewById(R.id.about_text22);
        aboutText23 = findViewById(R.id.about_text23);
        aboutText24 = findViewById(R.id.about_text24);

        // Span offsets are UTF-16 char indices into the literal, with the start included and the
        // end excluded. Any edit before or inside a bold range shifts that range. An offset past
        // the string length makes setSpan throw IndexOutOfBoundsException.
        SpannableString s = new SpannableString("　　e洛通app于2019年6月1日正式上线至今，极大的方便了人民群众的公共交通出行，将洛阳公共交通便利出行水平推至一个前所未有的高度。回县区老家，乘公交，手机移动支付就选e洛通app！");
        // With SPAN_EXCLUSIVE_EXCLUSIVE, text inserted at either edge of a range would not become
        // bold; the shown code never edits these strings after setText.
        s.setSpan(new StyleSpan(Typeface.BOLD), 68, 93, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        aboutText1.setText(s);

        SpannableString s1 = new SpannableString("字母e是英文单词electronically的缩写，即“电子化的”；洛是洛阳的简称，河南省地级市， 洛阳市总面积15230平方公里，其中市区面积803平方公里，2018年末，洛阳总人口713.67万人， 常住人口688.85万人，城镇常住人口396.57万人； 通是一卡通的简称。e洛通寓意“一路通”，代表着便捷、安全的通行，使用e洛通，就能“出门见路，抬脚上车，上车一卡，一卡天下”。");
        // The end is the start plus one, so 2 to 3 bolds only the character at index 2, the letter
        // e.
        s1.setSpan(new StyleSpan(Typeface.BOLD), 2, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Indices 8 to 21 hold the 14 letters of "electronically", so the exclusive end is 22.
        s1.setSpan(new StyleSpan(Typeface.BOLD), 8, 22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Each span on s1 is an independent bold range; the ranges listed here do not overlap, and
        // their order does not change the result.
        s1.setSpan(new StyleSpan(Typeface.BOLD), 28, 32, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        s1.setSpan(new StyleSpan(Typeface.BOLD), 34, 35, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        s1.setSpan(new StyleSpan(Typeface.BOLD), 36, 38, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        s1.setSpan(new StyleSpan(Typeface.BOLD), 131, 132, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        s1.setSpan(new StyleSpan(Typeface.BOLD), 133, 136, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        s1.setSpan(new StyleSpan(Typeface.BOLD), 140, 143, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        s1.setSpan(new StyleSpan(Typeface.BOLD), 146, 149, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The last range covers 19 characters, from index 172 through 190.
        s1.setSpan(new StyleSpan(Typeface.BOLD), 172, 191, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        aboutText21.setText(s1);

        SpannableString s2 = new SpannableString("字母e结合道路元素，体现示例市出行服务股份集团为近800万洛阳人提供电子化支付服务的内涵。");
        s2.setSpan(new StyleSpan(Typeface.BOLD), 34, 41, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        aboutText22.setText(s2);

        // s3 has no span, but it is still a SpannableString like the others, so a span can be
        // added without changing the setText call.
        SpannableString s3 = new SpannableString("蓝色代表科技、环保；");
        aboutText23.setText(s3);

        SpannableString s4 = new SpannableString("背景加上电子线路元素代表智能、电子支付和移动支付。整体框架流利、顺畅、大气、时尚，寓意示例市出行服务股份集团为近720万洛阳人服务无止境，体现便民、利民和惠民的宗旨。");
        // These two ranges leave the single character at index 76 unbolded between them.
        s4.setSpan(new StyleSpan(Typeface.BOLD), 71, 76, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        s4.setSpan(new StyleSpan(Typeface.BOLD), 77, 79, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        aboutText24.setText(s4);
    }

    @Override
    protected void initView() {
        // initView runs before initListener, so about_back is already set when the click listener
        // is attached.
        about_back = (ImageView) findViewById(R.id.about_back);
    }

    private void initListener(){
        about_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only about_back is registered with this listener, so the default branch is not reached
        // by the shown code.
        switch (v.getId()){

            case R.id.about_back:   //返回按钮
                finish();
                break;

            default:
                break;
        }

    }
}

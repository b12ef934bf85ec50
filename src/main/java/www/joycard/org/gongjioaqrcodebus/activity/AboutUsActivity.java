/*
 * Shows a fixed about screen with the app's version name from the package manager, a customer
 * service number passed in by the launching intent, and three set introduction paragraphs. In the
 * last paragraph, some character ranges are made bold. onCreate must run initView before any text
 * is set, because the TextViews are looked up only there. The back image is the only view given a
 * click listener, and tapping it closes the screen.
 */
package www.joycard.org.gongjioaqrcodebus.activity;

import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import www.joycard.org.gongjioaqrcodebus.R;

public class AboutUsActivity extends BaseActivity implements View.OnClickListener {

    private ImageView about_back;
    private TextView tv_aboutversionname;
    private TextView tv_phonenum;
    private String mPhoneNum;
    private int versionCode;
    private String versionName;
    private String url;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);

        // The caller passes the number under the extra key "CustomerServiceNum". A missing extra
        // gives null, which the check below turns into an empty label.
        mPhoneNum = getIntent().getStringExtra("CustomerServiceNum");
        try {
            // Both getPackageInfo calls query this app's own package. If the lookup throws, the
            // exception is only printed and versionName stays null, so the version label below
            // would read "Vnull".
            versionCode=getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
            versionName= getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        url= "file:///android_asset/jianjie.html";
        // This has to come before the setText calls, since initView is where tv_phonenum and
        // tv_aboutversionname are found.
        initView();

        if(mPhoneNum!=null&&mPhoneNum!=""){
            tv_phonenum.setText(mPhoneNum);
        }else {
            tv_phonenum.setText("");
        }

        // Prefixes a V, so versionName 1.2.3 is shown as V1.2.3.
        tv_aboutversionname.setText("V"+versionName);

        initListener();

        TextView tv_jianjie1=((TextView)findViewById(R.id.about_text));
        TextView tv_jianjie10=((TextView)findViewById(R.id.about_text10));
        TextView tv_jianjie2=((TextView)findViewById(R.id.about_text1));
        tv_jianjie1.setText("　　某示例智慧出行股份集团是洛阳市交通运输局为了贯彻落实《交通运输部关于促进交通一卡通健康发展加快实现互联互通的指导意见》（交运发【2015】65号）和《河南省人民政府办公厅关于印发河南省交通一卡通互联互通实施方案的通知》（豫政办【2017】12号）精神，按照《洛阳市人民政府办公室关于印发洛阳市交通一卡通互联互通工作实施方案》（洛政办【2017】36号）的要求牵头成立一家有限责任公司。某示例智慧出行股份集团是洛阳交通一卡通项目（交通部互通卡：牡丹智行卡和手机移动支付：e洛通app）的建设方和运营方。在洛阳市委市政府和市交通运输局的部署下布局“一卡通”和“一码通”，为洛阳市720万人民提供快捷、便利的低碳绿色出行服务。");
        tv_jianjie10.setText("　　某示例智慧出行股份集团是洛阳交通一卡通项目（实体卡刷卡和手机移动支付）的建设方和运营方。目前某示例智慧出行股份集团建设的洛阳市级清分结算平台已投入使用，和10几家公交企业的清分结算工作有序进行。某示例智慧出行股份集团推出核心两大产品，“牡丹智行卡”和手机移动支付“e洛通app”。牡丹智行卡不仅可以在洛阳使用，而且还可以在306个全国已联网的城市的公交、地铁上使用。手机移动支付“e洛通app”从下载到完成，仅需40秒即可实现，而且功能越来越强大，使用越来越简单。实时公交查询、银行类电子账户转账、实名认证、人脸支付、积分兑奖等功能已全部上线，刷码的线路越来越多，必将覆盖全洛阳。");
        SpannableString sp = new SpannableString("　　未来五年，某示例智慧出行股份集团将全面贯彻党的十九大精神和习近平新时代中国特色社会主义思想，坚决落实市委、市政府和洛阳市交通运输局各项决策部署，以交通部国密密钥为基础在全洛阳实现“一卡通（牡丹智行卡）和一码通（e洛通app）”，逐步整合交通资源便利老百姓出行。同时将以“移动支付”为核心，精雕细琢公司的核心产品“e洛通app”和“牡丹智行卡”，推进实施“洛阳大战略”，努力完成“一卡在手，智行九州；一码在手，畅行洛阳”的经营目标，奋力谱写新时代高质量发展新篇章。");
        // Span offsets are char indices into the string above, with the end excluded, so 92 to 95
        // bolds three characters. Editing text before these offsets shifts which characters turn
        // bold.
        sp.setSpan(new StyleSpan(Typeface.BOLD),92 , 95 , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new StyleSpan(Typeface.BOLD),103 , 106 , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new StyleSpan(Typeface.BOLD),191 , 210 , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_jianjie2.setText(sp);
    }

    @Override
    protected void initView() {
        about_back= (ImageView) findViewById(R.id.about_back);
        tv_aboutversionname= (TextView) findViewById(R.id.tv_aboutversionname);
        tv_phonenum= (TextView) findViewById(R.id.tv_phone);
    }

    private void initListener() {
        about_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only about_back registers this listener, so the single case closes the activity.
        switch (v.getId()){
            case R.id.about_back:
                finish();
                break;
        }
    }

}

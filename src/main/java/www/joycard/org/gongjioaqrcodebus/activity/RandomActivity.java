/*
 * Shows sample output of the RandomUntil generators: each one is called and logged with a label,
 * then a new set of results is shown in the TextView, one per line.
 */
package www.joycard.org.gongjioaqrcodebus.activity;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import www.joycard.org.gongjioaqrcodebus.R;
import www.joycard.org.gongjioaqrcodebus.utils.RandomUntil;

public class RandomActivity extends BaseActivity {

    TextView tv_random;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_random);
        tv_random = findViewById(R.id.tv_random);

        // The arguments 10 and 50 are the start and end bounds; each label says what the call is
        // meant to produce.
        Log.e("tag", RandomUntil.getNum(10, 50) + "生成一个startNum 到 endNum之间的随机数");
        Log.e("tag", RandomUntil.getLargeLetter() + "生成随机大写字母");
        Log.e("tag", RandomUntil.getLargeLetter(10) + "生成随机大写字母字符串");
        Log.e("tag", RandomUntil.getSmallLetter() + "生成随机小写字母");
        Log.e("tag", RandomUntil.getSmallLetter(10) + "生成随机小写字母字符串");
        Log.e("tag", RandomUntil.getNumSmallLetter(10) + "数字与小写字母混编字符串");
        Log.e("tag", RandomUntil.getNumLargeLetter(10) + "数字与大写字母混编字符串");
        Log.e("tag", RandomUntil.getNumLargeSmallLetter(10) + "数字与大小写字母混编字符串");


        // Every value here comes from a new call, so the screen shows different results from the
        // log lines above, in the same order.
        tv_random.setText(RandomUntil.getNum(10,50)+"\n"+RandomUntil.getLargeLetter() + "\n"
                +RandomUntil.getLargeLetter(10)+"\n"+RandomUntil.getSmallLetter() + "\n"
                +RandomUntil.getSmallLetter(10)+"\n"+RandomUntil.getNumSmallLetter(10) + "\n"
                +RandomUntil.getNumLargeLetter(10) + "\n"+RandomUntil.getNumLargeSmallLetter(10));
    }
}

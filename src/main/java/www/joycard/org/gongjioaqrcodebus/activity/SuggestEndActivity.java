package www.joycard.org.gongjioaqrcodebus.activity;

/**
 * 选择终点：the start picker returning its place under result code 1001.
 */
public class SuggestEndActivity extends SuggestStartActivity {

    @Override
    protected int getPickResultCode() {
        return 1001;
    }

    @Override
    protected String getPlaceName() {
        return "终点";
    }
}

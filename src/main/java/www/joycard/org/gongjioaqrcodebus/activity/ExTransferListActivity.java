/*
 * Shows one chosen transit route in detail: onCreate reads the route and its labels from the
 * launching Intent's extras, binds the views, then fills them from the route's steps. Steps are
 * read by position as alternating walking and bus legs, so only counts of 3, 5 or 7 are laid out,
 * with one ride on the main rows and up to two further rides in transfer blocks that are made
 * visible. Any other count hides the scroll area and clears flag. The show and flag fields are
 * shared between onCreate and the header click listener, which collapses and expands the scroll
 * area and swaps the arrow image.
 */
package www.joycard.org.gongjioaqrcodebus.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.mapapi.search.route.TransitRouteLine;

import java.util.List;

import www.joycard.org.gongjioaqrcodebus.R;

/**
 * 公交换乘方案详情
 */

public class ExTransferListActivity extends BaseActivity {
    private ImageView back;
    private  LinearLayout hide_desc,ll_businfo,ll_businfo1,ll_businfo2;
    /**
     * show records whether the scroll area is currently expanded and starts true to match the
     * initial layout; flag is cleared only when the step count has no matching layout, and while
     * false the header click does nothing.
     */
    private boolean show=true,flag=true;
    private TextView planstart,planbuxing_start,planbusstart,plan_num,plan_juli,planbuslinenum,planbus_stopnum,planbuxing_end,planbusend,planend,yincang1_walkdesc,yincang1_start,yincang1_linenum,yincang1_stopnum,yincang1_end,yincang2_walkdesc,yincang2_start,yincang2_linenum,yincang2_stopnum,yincang2_end;
    private ImageView downorup;
    private ScrollView  scroll;
    /**
     * The first and second transfer blocks; yincang_1 is made visible for 5 and 7 steps, yincang_2
     * only for 7.
     */
    private LinearLayout yincang_1, yincang_2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extransferlis);
        // The launching Intent must carry extras holding a TransitRouteLine parcelable under
        // "chooseline"; start, end, line and juli are shown as plain text.
        Bundle bundle=getIntent().getExtras();
        TransitRouteLine transitRouteLine= (TransitRouteLine) bundle.getParcelable("chooseline");
        String start=bundle.getString("start");
        String end=bundle.getString("end");
        String num=bundle.getString("line");
        String juli=bundle.getString("juli");
        hide_desc=findViewById(R.id.ll_hide_desc);
        downorup=findViewById(R.id.iv_downorup);
        ll_businfo=findViewById(R.id.ll_businfo);
        ll_businfo1=findViewById(R.id.ll_businfo1);
        ll_businfo2=findViewById(R.id.ll_businfo2);
        plan_num=findViewById(R.id.tv_plan_num);
        plan_juli=findViewById(R.id.tv_plan_juli);
        plan_num.setText(num);
        // juli is placed as given inside the distance label with a kilometre unit; no conversion
        // or rounding happens here.
        plan_juli.setText("距离："+juli+"公里");
        scroll=findViewById(R.id.scroll);
        planstart=findViewById(R.id.tv_planstart);
        planbuxing_start=findViewById(R.id.tv_planbuxing_start);
        planbusstart=findViewById(R.id.tv_planbusstart);
        planbuslinenum=findViewById(R.id.tv_planbuslinenum);
        planbus_stopnum=findViewById(R.id.tv_planbus_stopnum);
        planbusend=findViewById(R.id.tv_planbusend);

        yincang_1=findViewById(R.id.ll_yincang_1);
        yincang1_walkdesc=findViewById(R.id.tv_yincang1_walkdesc);
        yincang1_start=findViewById(R.id.tv_yincang1_start);
        yincang1_linenum=findViewById(R.id.tv_yincang1_linenum);
        yincang1_stopnum=findViewById(R.id.tv_yincang1_stopnum);
        yincang1_end=findViewById(R.id.tv_yincang1_end);

        yincang_2=findViewById(R.id.ll_yincang_2);
        yincang2_walkdesc=findViewById(R.id.tv_yincang2_walkdesc);
        yincang2_start=findViewById(R.id.tv_yincang2_start);
        yincang2_linenum=findViewById(R.id.tv_yincang2_linenum);
        yincang2_stopnum=findViewById(R.id.tv_yincang2_stopnum);
        yincang2_end=findViewById(R.id.tv_yincang2_end);

        planbuxing_end=findViewById(R.id.tv_planbuxing_end);
        planend=findViewById(R.id.tv_planend);
        // Even indices are treated as walking legs and odd indices as bus legs whose
        // getVehicleInfo supplies the line title and passed-stop count.
        List<TransitRouteLine.TransitStep> steps = transitRouteLine.getAllStep();
        Log.i("ExTransferListActivity", "换乘的步骤 onCreate: "+steps.size());
        for (int i=0;i<steps.size();i++){
            Log.e("tag", "getName:" +steps.get(i).getName());
            Log.e("tag", "latLngs:" + steps.get(i).getWayPoints().toString());
            Log.e("tag", "stepType:" + steps.get(i).getStepType().toString());
            Log.e("tag", "getInstructions:" + steps.get(i).getInstructions());
            // The stop name is the text after the last "到达", found by adding its length 2 to
            // lastIndexOf. For "步行500米到达人民广场" this yields "人民广场". Without "到达", lastIndexOf gives
            // -1, so the start index is 1 and the whole text minus its first character is taken.
            Log.e("tag", "getInstructions:" + steps.get(i).getInstructions().substring(steps.get(i).getInstructions().lastIndexOf("到达")+2));
            Log.e("tag", "getVehicleInfo:" + steps.get(i).getVehicleInfo());
        }
        planstart.setText(start);
        planend.setText(end);
        // Three steps: walk, one bus ride, walk; both transfer blocks stay as the layout defines
        // them.
        if (steps.size()==3){
            planbuxing_start.setText(""+steps.get(0).getInstructions());
            Log.i("ExTransferListActivity", "步行到达的站 onCreate: "+steps.get(0).getInstructions().substring(steps.get(0).getInstructions().lastIndexOf("到达")+2));
            // The boarding stop comes from where the preceding walk ends, not from the bus step
            // itself.
            planbusstart.setText(steps.get(0).getInstructions().substring(steps.get(0).getInstructions().lastIndexOf("到达")+2)+"    上车");
            Log.i("ExTransferListActivity", "百度地图数据 onCreate: "+steps.get(1).getVehicleInfo());
            Log.i("ExTransferListActivity", "百度地图数据 onCreate: "+steps.get(1).getVehicleInfo().getPassStationNum()+"111111"+steps.get(1).getVehicleInfo().getTitle());
            planbuslinenum.setText(steps.get(1).getVehicleInfo().getTitle());
            // The passed-station count gets the stop unit appended, so 6 shows as "6站".
            planbus_stopnum.setText(steps.get(1).getVehicleInfo().getPassStationNum()+"站");
            Log.i("ExTransferListActivity", "公交到达的站 onCreate: "+steps.get(1).getInstructions().substring(steps.get(1).getInstructions().lastIndexOf("到达")+2));
            // The alighting stop is the arrival point named in the bus step's own instruction.
            planbusend.setText(steps.get(1).getInstructions().substring(steps.get(1).getInstructions().lastIndexOf("到达")+2)+"    下车");
            planbuxing_end.setText(""+steps.get(2).getInstructions());
        }else if (steps.size()==5){
            planbuxing_start.setText(""+steps.get(0).getInstructions());
            Log.i("ExTransferListActivity", "步行到达的站 onCreate: "+steps.get(0).getInstructions().substring(steps.get(0).getInstructions().lastIndexOf("到达")+2));
            planbusstart.setText(steps.get(0).getInstructions().substring(steps.get(0).getInstructions().lastIndexOf("到达")+2)+"    上车");
            Log.i("ExTransferListActivity", "百度地图数据 onCreate: "+steps.get(1).getVehicleInfo().getPassStationNum()+"111111"+steps.get(1).getVehicleInfo().getTitle());
            planbuslinenum.setText(steps.get(1).getVehicleInfo().getTitle());
            planbus_stopnum.setText(steps.get(1).getVehicleInfo().getPassStationNum()+"站");
            Log.i("ExTransferListActivity", "公交到达的站 onCreate: "+steps.get(1).getInstructions().substring(steps.get(1).getInstructions().lastIndexOf("到达")+2));
            planbusend.setText(steps.get(1).getInstructions().substring(steps.get(1).getInstructions().lastIndexOf("到达")+2)+"    下车");
            yincang_1.setVisibility(View.VISIBLE);
            //隐藏的第一部分   换乘步骤
            yincang1_walkdesc.setText(""+steps.get(2).getInstructions());
            // As with the first boarding, the transfer boarding stop is taken from the walk at
            // index 2 that leads to it.
            yincang1_start.setText(steps.get(2).getInstructions().substring(steps.get(2).getInstructions().lastIndexOf("到达")+2)+"    上车");
            yincang1_linenum.setText(steps.get(3).getVehicleInfo().getTitle());
            yincang1_stopnum.setText(steps.get(3).getVehicleInfo().getPassStationNum()+"站");
            yincang1_end.setText(steps.get(3).getInstructions().substring(steps.get(3).getInstructions().lastIndexOf("到达")+2)+"    下车");
            // Index 4 is the last step here, the walk from the final stop to the destination.
            planbuxing_end.setText(""+steps.get(4).getInstructions());
        }else if (steps.size()==7){
            //第一步 步行
            planbuxing_start.setText(""+steps.get(0).getInstructions());
            Log.i("ExTransferListActivity", "步行到达的站 onCreate: "+steps.get(0).getInstructions().substring(steps.get(0).getInstructions().lastIndexOf("到达")+2));
            planbusstart.setText(steps.get(0).getInstructions().substring(steps.get(0).getInstructions().lastIndexOf("到达")+2)+"    上车");
            //第二步  公交
            Log.i("ExTransferListActivity", "百度地图数据 onCreate: "+steps.get(1).getVehicleInfo().getPassStationNum()+"111111"+steps.get(1).getVehicleInfo().getTitle());
            planbuslinenum.setText(steps.get(1).getVehicleInfo().getTitle());
            planbus_stopnum.setText(steps.get(1).getVehicleInfo().getPassStationNum()+"站");
            Log.i("ExTransferListActivity", "公交到达的站 onCreate: "+steps.get(1).getInstructions().substring(steps.get(1).getInstructions().lastIndexOf("到达")+2));
            planbusend.setText(steps.get(1).getInstructions().substring(steps.get(1).getInstructions().lastIndexOf("到达")+2)+"    下车");
            //第一个换乘
            yincang_1.setVisibility(View.VISIBLE);
            //隐藏的第一部分   换乘步骤
            yincang1_walkdesc.setText(""+steps.get(2).getInstructions());
            yincang1_start.setText(steps.get(2).getInstructions().substring(steps.get(2).getInstructions().lastIndexOf("到达")+2)+"    上车");
            yincang1_linenum.setText(steps.get(3).getVehicleInfo().getTitle());
            yincang1_stopnum.setText(steps.get(3).getVehicleInfo().getPassStationNum()+"站");
            yincang1_end.setText(steps.get(3).getInstructions().substring(steps.get(3).getInstructions().lastIndexOf("到达")+2)+"    下车");
            //第二个换乘
            yincang_1.setVisibility(View.VISIBLE);
            // The second block mirrors the first, reading its walk from index 4 and its ride from
            // index 5.
            yincang_2.setVisibility(View.VISIBLE);
            //隐藏的第二部分   换乘步骤
            yincang2_walkdesc.setText(""+steps.get(4).getInstructions());
            yincang2_start.setText(steps.get(4).getInstructions().substring(steps.get(4).getInstructions().lastIndexOf("到达")+2)+"    上车");
            yincang2_linenum.setText(steps.get(5).getVehicleInfo().getTitle());
            yincang2_stopnum.setText(steps.get(5).getVehicleInfo().getPassStationNum()+"站");
            yincang2_end.setText(steps.get(5).getInstructions().substring(steps.get(5).getInstructions().lastIndexOf("到达")+2)+"    下车");
            //最后一步 步行
            planbuxing_end.setText(""+steps.get(6).getInstructions());
        }else {
            // Counts such as 1, 4 or 9 reach here; the route detail is hidden while the start and
            // end labels set above still show.
            scroll.setVisibility(View.GONE);
            flag=false;
        }


        // back closes this screen, returning to the screen that launched it.
        back=findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        hide_desc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When flag is false the scroll area stays hidden, since its rows were never
                // filled for this step count.
                if (flag) {
                    if (show) {
                        scroll.setVisibility(View.GONE);
                        // The up arrow marks the collapsed state and the down arrow the expanded
                        // one; show is flipped after each swap so the next click reverses it.
                        downorup.setBackground(getResources().getDrawable(R.mipmap.sanjiaoup));
                        show = false;
                    } else {
                        scroll.setVisibility(View.VISIBLE);
                        downorup.setBackground(getResources().getDrawable(R.mipmap.sanjiaodown));
                        show = true;
                    }
                }

            }
        });

    }

    @Override
    protected void onDestroy() {
        // Only the superclass teardown runs; this screen holds no listeners or resources beyond
        // its views.
        super.onDestroy();


    }
}

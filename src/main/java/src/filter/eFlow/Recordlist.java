/*
 * Shows the water-usage records of the device named in CloudParameter as a list of rows, each with
 * total water, remaining water and a day. onCreate loads every stored RecordItem, keeps those
 * whose MAC address matches CloudParameter.mache_maccld, and copies them in reverse order into
 * parallel arrays. The rawcntThread runnable can rebuild the same arrays from two mtranscation
 * calls: first a record count, then the records from 1 to that count. MyAdapter holds only
 * placeholder strings that set the row count, and getView reads the outer arrays by row position,
 * so those arrays must hold at least as many entries as the adapter has rows.
 */
package src.filter.eFlow;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//用使用记录
public class Recordlist extends AppCompatActivity {
    String macaddr,unit,remain_water,total_water,msg;
    private MyAdapter mAdapter;
    TextView recordlist,devtitle,devnme,record,remaining,useday,lastwater,lasttime,avgused,mouthused,mounthtext,pretext,preusedday,dayuesdtext,lasttime2,lastwater2;
    FrameLayout mouthusedframe,preframe,recordframesnd,record_title,usedframe;
    ImageView listback;
    /**
     * Static, but a new DAO over the application context replaces it on every onCreate before
     * getAll is called.
     */
    static RecordItemDAO recordItemDAO;        //数据库
    /**
     * Parallel lists: index i in each describes the same record. Each array is an exactly sized,
     * reversed copy of its list, and getView reads the arrays.
     */
    ArrayList<String> macaddrlist,timearylist,totalwaterlist,remainwaterlist;
    String[] macaddrArray,totalwaterArray,remainwaterArray,timeArray;
    JSONObject modifyObject, rawdataObject,mJSONObject;
    DeviceTranscation mtranscation;
    String add_time,formattedDate,avgregused,avgmounthwater,avgregmonthused,avgdaywater,lastday,lastdaytwo;
    /**
     * Row positions noted by getView, and the count parsed from the server reply.
     */
    int oldposition=0,newposition=0,rawdata_cnt;
    String rawdata_count;
    static RecordItem recordItem;
    ProgressDialog progressDialog;
    AlertDialog alertDialog;
    Thread thread;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recordlist);
        recordItemDAO = new RecordItemDAO(getApplicationContext());
        mListView = (ListView) findViewById(R.id.recordlistview);
        mAdapter = new MyAdapter();
        // The adapter starts empty and rows appear as addItem is called, because each call
        // notifies the ListView.
        mListView.setAdapter(mAdapter);
        record_title = (FrameLayout) findViewById(R.id.record_title);
        record = (TextView)findViewById(R.id.record);
        remaining = (TextView)findViewById(R.id.remaining);
        useday = (TextView)findViewById(R.id.useday);
        devtitle =(TextView)findViewById(R.id.devtitle);
        devnme = (TextView)findViewById(R.id.devnme);
        listback = (ImageView)findViewById(R.id.listback);
        recordlist = (TextView)findViewById(R.id.recordlist);
        mtranscation = new DeviceTranscation();

        // With 1080 x 1920, Txsize is 32 and Txhight is 57.
        int width = (int) Commomparms.screen_width;
        int height = (int) Commomparms.screen_hight;

        int Txsize = (int)(width*0.03);
        int Txhight = (int)(height*0.03);
        float TextSize = CloudParameter.SetTextSize("text",Txsize,Txhight);
        devtitle.setTextSize(TextSize);
        devnme.setTextSize(TextSize);
        record.setTextSize(TextSize);
        remaining.setTextSize(TextSize);
        useday.setTextSize(TextSize);
        recordlist.setTextSize(TextSize);
        // The back icon is a square whose side is 4.9% of the screen height: 1920 * 0.049 = 94.08,
        // so 94 px.
        double size = height*0.049;
        ViewGroup.LayoutParams listparam = listback.getLayoutParams();
        listparam.width = (int)size;
        listparam.height = (int)size;
        listback.setLayoutParams(listparam);
        // Left and top margins are 3.3% of width and height: on 1080 x 1920 that gives 35 and 63
        // px after truncation.
        double leftMargin = width*0.033;
        double topMargin = height*0.033;
        // Built from the params set just above, so the 94 px size carries over. It is wrapped in
        // FrameLayout.LayoutParams so a gravity can be set, and the right and bottom margins are
        // kept as they were.
        ViewGroup.MarginLayoutParams margin1 = new ViewGroup.MarginLayoutParams(listback.getLayoutParams());
        margin1.setMargins((int)leftMargin, (int)topMargin, margin1.rightMargin, margin1.bottomMargin);
        FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(margin1);
        lp1.gravity= Gravity.LEFT;
        listback.setLayoutParams(lp1);
        listback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Holds the stored records of every device, and the loop below keeps only the current
        // device's.
        List<RecordItem> list = recordItemDAO.getAll();
        Log.e("ed","size="+list.size());

        devnme.setText(CloudParameter.mache_namecld);
        macaddrlist = new ArrayList<String>();
        timearylist = new ArrayList<String>();
        totalwaterlist = new ArrayList<String>();
        remainwaterlist = new ArrayList<String>();
        for(int i=0;i<list.size();i++){
            Log.e("ed","i="+i+" size="+list.get(i).getDay());
            Log.e("ed","i="+i+" size="+list.get(i).getRemainwater());
            Log.e("ed","i="+i+" size="+list.get(i).getTotalwater());
            // Records of other devices are only logged and skipped.
            if(CloudParameter.mache_maccld.equals(list.get(i).getMacaddr())){
                macaddrlist.add(list.get(i).getMacaddr());
                timearylist.add(list.get(i).getDay());
                remainwaterlist.add(list.get(i).getRemainwater());
                totalwaterlist.add(list.get(i).getTotalwater());
                // A total of "999999" switches the header label to the consumption text, and later
                // records never switch it back.
                if(list.get(i).getTotalwater().equals("999999")){
                    remaining.setText(R.string.consumption);
                }
            }else{
                Log.e("ed","i="+i+" mac="+list.get(i).getMacaddr());
            }
        }
        // Each array is sized before its list is reversed. Reversing in place and then calling
        // toArray fills the array exactly, with the last stored record first. All four lists are
        // reversed the same way, so their indexes stay aligned.
        macaddrArray = new String[macaddrlist.size()];
        Collections.reverse(macaddrlist);
        macaddrlist.toArray(macaddrArray);
        timeArray = new String[timearylist.size()];
        Collections.reverse(timearylist);
        timearylist.toArray(timeArray);
        remainwaterArray = new String[remainwaterlist.size()];
        Collections.reverse(remainwaterlist);
        remainwaterlist.toArray(remainwaterArray);
        totalwaterArray = new String[totalwaterlist.size()];
        Collections.reverse(totalwaterlist);
        totalwaterlist.toArray(totalwaterArray);
       // One placeholder per matching record. The "item j" text is never displayed; only the count
       // matters.
       for(int j=0;j<macaddrlist.size();j++){
            mAdapter.addItem("item " + j);
        }
        Log.e("ed","up up up up up up up up up up up up ");

        // Taps on a row do nothing.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            }
        });
    }
    private ListView mListView;
    /**
     * Posts its dialog and list updates through runOnUiThread, while the two mtranscation requests
     * run on whatever thread calls run().
     */
    private Runnable rawcntThread = new Runnable() {      //使用记录条数
        @Override
        public void run() {
            Recordlist.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog = ProgressDialog.show(Recordlist.this, Recordlist.this.getApplicationContext().getResources().getString(R.string.wait), Recordlist.this.getApplicationContext().getResources().getString(R.string.cnt), true);
                }
            });
            // The reply carries the number of records under data.rawdata_count.
            modifyObject = mtranscation.User_get_raw_records_count(getApplicationContext());
            if (null != modifyObject){
                try {
                    Recordlist.this.msg = modifyObject.getString("msg");
                    // Fresh lists drop the rows from onCreate. macaddrlist stays empty on this
                    // path, because nothing is added to it.
                    macaddrlist = new ArrayList<String>();
                    timearylist = new ArrayList<String>();
                    totalwaterlist = new ArrayList<String>();
                    remainwaterlist = new ArrayList<String>();
                    try{
                        // On a JSONException the error is only logged, and rawdata_count keeps
                        // whatever value it held before.
                        rawdata_count = modifyObject.getJSONObject("data").get("rawdata_count").toString();
                    }catch (JSONException ex){
                        Log.e("ed","ex = "+ex);
                    }
                    rawdata_cnt = Integer.valueOf(rawdata_count);
                    // The range from 1 to the record count is stored in CloudParameter just before
                    // the request for the records themselves.
                    CloudParameter.count_start = "1";
                    CloudParameter.count_end = rawdata_count;
                    rawdataObject = mtranscation.User_get_raw_records(getApplicationContext());
                    if (null != rawdataObject){
                        try{
                            msg = rawdataObject.getString("msg");
                            // Only a "success" reply fills the lists. Otherwise the arrays below
                            // come out empty and the list is cleared.
                            if (msg.equals("success")) {
                                Log.e("ed","User_get_raw_records rawdataObject="+rawdataObject);
                                JSONArray mjsonarray = rawdataObject.getJSONArray("data");
                                for(int j=0;j<mjsonarray.length();j++){
                                    JSONObject object = (JSONObject)mjsonarray.get(j);
                                    total_water  = object.getString("total_water");
                                    unit = object.getString("water_units");
                                    remain_water = object.getString("water");
                                    // "gallon" picks the gallon label and any other unit picks the
                                    // liter label, with three spaces in front. For example,
                                    // total_water "120" in gallons becomes "120" + "   " + the
                                    // gallon string.
                                    if(unit.equals("gallon")){
                                        unit = "   "+ getString(R.string.gallon);
                                    }else{
                                        unit = "   "+ getString(R.string.liter);
                                    }
                                    add_time = object.getString("add_time");
                                    // add_time is read as seconds and turned into milliseconds for
                                    // Date: "86400" becomes 86400000 ms. It is then formatted as
                                    // year/month/day in the device's default time zone.
                                    long timestamp = Long.parseLong(add_time) *1000;
                                    Date date =new Date(timestamp);
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
                                    formattedDate = sdf.format(date);
                                    timearylist.add(formattedDate);
                                    totalwaterlist.add(total_water+unit);
                                    remainwaterlist.add(remain_water+unit);
                                }
                            }
                        }catch (JSONException ex){
                            Log.e("ed","ex = "+ex);
                        }
                    }
                    // The arrays are rebuilt and reversed as in onCreate, so the server's last
                    // entry becomes the first row.
                    Recordlist.this.timeArray = new String[Recordlist.this.timearylist.size()];
                    Collections.reverse(timearylist);
                    timearylist.toArray(timeArray);
                    Recordlist.this.totalwaterArray = new String[Recordlist.this.totalwaterlist.size()];
                    Collections.reverse(totalwaterlist);
                    totalwaterlist.toArray(totalwaterArray);
                    Recordlist.this.remainwaterArray = new String[Recordlist.this.remainwaterlist.size()];
                    Collections.reverse(remainwaterlist);
                    remainwaterlist.toArray(remainwaterArray);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                  // The count is parsed again from the same first reply. Rows are
                                  // rebuilt from timeArray's length, not from this count.
                                  rawdata_count = modifyObject.getJSONObject("data").get("rawdata_count").toString();
                            }catch (JSONException ex){
                                Log.e("ed","ex = "+ex);
                            }
                            rawdata_cnt = Integer.valueOf(rawdata_count);
                            // One placeholder row per record that came back, in place of the rows
                            // there were. Each index must stay within totalwaterArray,
                            // remainwaterArray and timeArray, which getView reads by position.
                            mAdapter.mData.clear();
                            mAdapter.notifyDataSetChanged();
                            for(int i=0;i<timeArray.length;i++){
                                mAdapter.addItem("item " + i);
                            }
                            // The dialog shown by the first posted runnable already exists here.
                            // Both runnables are posted from the same thread, so the UI thread
                            // runs them in order.
                            progressDialog.dismiss();
                        }
                    });
                    Log.e("ed","msg = "+msg);
                } catch (JSONException ex) {
                    Log.e("ed","ex = "+ex);
                }
            }
        }
    };

    /**
     * mData only sets how many rows there are. What each row shows comes from the outer arrays at
     * the same position.
     */
    private class MyAdapter extends BaseAdapter{
        private ArrayList mData = new ArrayList();
        private LayoutInflater mInflater;
        private ArrayList<Integer> mList;
        TextView lasttime,lastwater,remainwater;
        FrameLayout recordframe;
        public MyAdapter(){
            mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Each call notifies the ListView, so adding n items redraws n times.
         */
        public void addItem(final String item){
            Log.e("ed","---------------");
            mData.add(item);
            notifyDataSetChanged();
        }

        public void removeItem(int pos){
            mList.remove(pos);
        }

        @Override
        public int getCount() {
            // Counts placeholders. This count must not exceed the length of timeArray,
            // totalwaterArray or remainwaterArray, or getView indexes past their end.
            return mData.size();
        }

        @Override
        public String getItem(int position) {
            return mData.get(position).toString();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if(position > oldposition){
                newposition = position;
            }else if(position<oldposition){
                oldposition = position;
            }

            ViewHolder holder;
            // A row layout is inflated only when no recycled view is offered. Its three TextViews
            // are looked up once and cached in the tag, and recycled views reuse them.
            if (convertView == null) {
                Log.e("ed","aaaaaaaaaaa");
                convertView = mInflater.inflate(R.layout.recordlistitem, null);
                // 生成自定义组件
                holder = new ViewHolder();
                holder.lastwater = (TextView) convertView.findViewById(R.id.lastwater);
                holder.lasttime = (TextView) convertView.findViewById(R.id.lasttime);
                holder.remainwater = (TextView) convertView.findViewById(R.id.remain_water);
                // 设置tag
                convertView.setTag(holder);
            } else{
                Log.e("ed","==========");
                holder = (ViewHolder) convertView.getTag();
            }
            // One position indexes all three arrays, so they must stay the same length and in the
            // same order.
            holder.lastwater.setText(totalwaterArray[position]);//显示的信息可以在此处修改显示不同的名称或改变图片等操作
            holder.remainwater.setText(remainwaterArray[position]);
            holder.lasttime.setText(timeArray[position]);
            return convertView;
        }
        /**
         * Cached TextViews for one inflated row, so they are found once per row rather than on
         * every bind.
         */
        class ViewHolder {
            TextView lasttime,lastwater,remainwater;
        }

    }

}

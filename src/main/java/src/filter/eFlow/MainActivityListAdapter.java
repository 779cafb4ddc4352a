/*
 * Feeds a RecyclerView with one row per string in mData, showing that string and the matching
 * rData string with a leading minus sign. The constructor concatenates three lists into each of
 * the two columns, and each ViewHolder sizes its text from the screen dimensions once when it is
 * created.
 */
package src.filter.eFlow;

import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * 自定义中 RecyclerView 的 Adapter
 */
public class MainActivityListAdapter extends RecyclerView.Adapter<MainActivityListAdapter.ViewHolder> {
    private List<String> mData;
    private List<String> rData;
    public MainActivityListAdapter( List<String> mData, List<String> mDataFirst, List<String> mDataSecond,
                                    List<String> rData, List<String> rDataFirst, List<String> rDataSecond) {
        // Appends in place into the lists passed as mData and rData, so the caller's first lists
        // grow and are then kept by reference; lists of 2, 3 and 1 strings give 6 rows.
        mData.addAll(mDataFirst);
        mData.addAll(mDataSecond);
        this.mData = mData;

        rData.addAll(rDataFirst);
        rData.addAll(rDataSecond);
        this.rData =  rData;

    }

    /**
     * 将item的layout实例为一个view，并用Holder进行包装。
     */
    @Override
    public MainActivityListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //实例化展示的view
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_layout, parent, false);
        ViewHolder holder = new ViewHolder(v);
        return holder;
    }

    /**
     * 将资源数据绑定到view上。
     */
    @Override
    public void onBindViewHolder(MainActivityListAdapter.ViewHolder holder, int position) {
        holder.mTextView.setText(mData.get(position));
        // rData must hold at least as many entries as mData, because positions run up to
        // getItemCount minus one.
        holder.rssitext.setText("-"+rData.get(position));

        holder.background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {



            }
        });
    }

    /**
     * 告诉RecyclerView将创建多少个
     */
    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * 创建ViewHolder 类
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mTextView;
        public TextView rssitext;
        private final ConstraintLayout background;
        public ViewHolder(View itemView) {
            super(itemView);
            Log.e("ed","ViewHolder ViewHolder ViewHolder");
            background = (ConstraintLayout)itemView.findViewById(R.id.item_top);
            mTextView = (TextView) itemView.findViewById(R.id.tv_lb_rank);
            rssitext = (TextView)itemView.findViewById(R.id.item);
            // Computed per holder from the screen size; a 1080 x 1920 screen passes 32 and 57
            // after truncation.
            float textsize = CloudParameter.SetTextSize("text",(int)(Commomparms.screen_width*0.030),(int)(Commomparms.screen_hight*0.030));
            mTextView.setTextSize(textsize);
            rssitext.setTextSize(textsize);
        }
    }
}

/*
 * Lists payment channels as RecyclerView rows that show each PaymentModel's icon and name. When a
 * row is tapped, Tracker logs it and the channel id goes to an optional OnItemClickedListener. The
 * layout and view ids are resolved by name through ResourceHelper, and setModels swaps in a new
 * list and refreshes all rows.
 */
package com.xiaomi.mgp.sdk.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.xiaomi.mgp.sdk.model.PaymentModel;
import com.xiaomi.mgp.sdk.utils.ResourceHelper;

import java.util.List;

public class PaymentAdapter extends RecyclerView.Adapter<PaymentAdapter.ViewHolder> {
    private Context mActivity;
    private List<PaymentModel> models;
    private OnItemClickedListener clickedListener;

    public PaymentAdapter(Context context, List<PaymentModel> models) {
        this.mActivity = context;
        this.models = models;
    }

    /**
     * Swaps the list reference and calls notifyDataSetChanged to rebind every row.
     */
    public void setModels(List<PaymentModel> models){
        this.models = models;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int resId = ResourceHelper.getIdentifier(mActivity, "R.layout.migame_item_purchase_pay");
        View view = LayoutInflater.from(mActivity).inflate(resId, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The model is final so that the listener captures this row's item. A rebind sets a new
        // listener.
        final PaymentModel model = models.get(position);
        holder.imageView.setImageResource(model.getChannelIcon());
        holder.textView.setText(model.getChannelName());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // Until setClickedListener is called, taps are only tracked and nothing else
                // happens.
                if(clickedListener != null){
                    clickedListener.onItemClicked(model.getChannelId());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    public void setClickedListener(OnItemClickedListener clickedListener) {
        this.clickedListener = clickedListener;
    }

    /**
     * The views are looked up once per inflated item, using ids resolved by name.
     */
    static class ViewHolder extends RecyclerView.ViewHolder{
        ImageView imageView;
        TextView textView;
        ImageView indicatorImageView;
        public ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(ResourceHelper.getIdentifier(itemView.getContext(),"R.id.img_pay_icon"));
            textView = itemView.findViewById(ResourceHelper.getIdentifier(itemView.getContext(),"R.id.tv_pay_name"));
            indicatorImageView = itemView.findViewById(ResourceHelper.getIdentifier(itemView.getContext(),"R.id.img_pay_indicator"));
        }
    }

    /**
     * Only the channel id is passed on, not the PaymentModel.
     */
    public interface OnItemClickedListener{
        void onItemClicked(int channelId);
    }
}

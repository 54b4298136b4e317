/*
 * Turns a list of CenterModel entries into RecyclerView rows and passes a tapped row's model to an
 * optional OnItemClickedListener, after Tracker logs the click. The layout, view ids and drawables
 * are looked up by name at runtime through ResourceHelper, so each of those names must exist in
 * the app's resources. Each row's background shape depends on its position and on the list size.
 * Only rows of the link module show the extra tip and phone number.
 */
package com.xiaomi.mgp.sdk.adapter;

import com.xiaomi.mgp.sdk.constants.Constants.CenterModuleCode;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.xiaomi.mgp.sdk.model.CenterModel;
import com.xiaomi.mgp.sdk.utils.ResourceHelper;

import java.util.List;

public class CenterAdapter extends RecyclerView.Adapter<CenterAdapter.ViewHolder> {

    private Context mActivity;
    private List<CenterModel> models;
    private OnItemClickedListener clickedListener;

    /**
     * Keeps a reference to the caller's list rather than a copy, and the list must not be null
     * because getItemCount calls size() on it.
     */
    public CenterAdapter(Context activity, List<CenterModel> models) {
        this.mActivity = activity;
        this.models = models;
    }

    /**
     * Replaces the whole list and calls notifyDataSetChanged, so every visible row is bound again.
     */
    public void setModels(List<CenterModel> models) {
        this.models = models;
        notifyDataSetChanged();
    }

    public void setClickedListener(OnItemClickedListener clickedListener) {
        this.clickedListener = clickedListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = ResourceHelper.getIdentifier(mActivity, "R.layout.migame_item_user_center");
        View view = LayoutInflater.from(mActivity).inflate(layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // The model is final so that the click listener below holds the item bound at this moment.
        // When a recycled holder is bound again, the listener is replaced.
        final CenterModel model = models.get(position);
        holder.imageView.setImageResource(model.getIconRes());
        holder.textView.setText(model.getTitleText());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                if(clickedListener != null){
                    clickedListener.onItemClicked(model);
                }
            }
        });
        //修改背景颜色
        if(getItemCount() > 1){
            // With more than one row, position 0 gets the top-rounded shape and each later row
            // gets the bottom one. For example, with 3 rows, row 0 is top and rows 1 and 2 are
            // bottom.
            String res_id = "R.drawable.migame_shape_rec_cor_top_white";
            if(position > 0){
                res_id = "R.drawable.migame_shape_rec_cor_bot_white";
            }
            int left_background = ResourceHelper.getIdentifier(mActivity,res_id);
            holder.itemView.setBackgroundResource(left_background);

        }else{
            // Reached when the list has exactly one row, which then gets the shape rounded on all
            // sides.
            int left_bottom_background = ResourceHelper.getIdentifier(mActivity, "R.drawable.migame_shape_rec_cor_white");
            holder.itemView.setBackgroundResource(left_bottom_background);

        }
        // Both branches set visibility explicitly, because a recycled holder may still show the
        // tip or phone number of the row it held before. A bound link row shows "修改" with the
        // phone number, and an unbound one shows "去关联" with the number hidden and cleared.
        if(model.getCurrentModlId() == CenterModuleCode.CENTER_MODULE_LINK){
            holder.tipTextView.setVisibility(View.VISIBLE);
            if(model.isBind()){
                holder.tipTextView.setText("修改");
                holder.phoneNumTextView.setVisibility(View.VISIBLE);
                holder.phoneNumTextView.setText(model.getPhoneNum());
            }else{
                holder.tipTextView.setText("去关联");
                holder.phoneNumTextView.setVisibility(View.GONE);
                holder.phoneNumTextView.setText("");
            }
        }else{
            holder.tipTextView.setVisibility(View.GONE);
            holder.phoneNumTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    /**
     * The views are found once for each inflated item, using ids resolved by name.
     */
    static class ViewHolder extends RecyclerView.ViewHolder{
        LinearLayout rootView;
        ImageView imageView;
        TextView textView;
        TextView tipTextView;
        TextView phoneNumTextView;
        public ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(ResourceHelper.getIdentifier(itemView.getContext(),"R.id.img_center_icon"));
            textView = itemView.findViewById(ResourceHelper.getIdentifier(itemView.getContext(),"R.id.tv_center_name"));
            rootView = itemView.findViewById(ResourceHelper.getIdentifier(itemView.getContext(),"R.id.root_center"));
            tipTextView = itemView.findViewById(ResourceHelper.getIdentifier(itemView.getContext(),"R.id.tv_center_tip"));
            phoneNumTextView = itemView.findViewById(ResourceHelper.getIdentifier(itemView.getContext(),"R.id.tv_center_phonenum"));
        }
    }

    /**
     * The callback receives the whole model, not just an id.
     */
    public interface OnItemClickedListener{
        void onItemClicked(CenterModel model);
    }
}

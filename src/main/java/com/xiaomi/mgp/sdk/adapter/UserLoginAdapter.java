/*
 * Lists login channels as RecyclerView rows, each showing a UserLoginModel's icon and name. A
 * tapped row's channel id goes to an optional OnItemClicklistener, after Tracker logs the click.
 * The layout and view ids are resolved by name through ResourceHelper, and setModels replaces the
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
import com.xiaomi.mgp.sdk.model.UserLoginModel;
import com.xiaomi.mgp.sdk.utils.ResourceHelper;

import java.util.List;

/**
 * 登录窗口适配器
 */

public class UserLoginAdapter extends RecyclerView.Adapter<UserLoginAdapter.ViewHolder> {

    private Context mActivity;
    private List<UserLoginModel> models;
    private UserLoginAdapter.OnItemClicklistener onItemClicklistener;

    public UserLoginAdapter(Context mActivity, List<UserLoginModel> models) {
        this.mActivity = mActivity;
        this.models = models;
    }

    public void setOnItemClicklistener(UserLoginAdapter.OnItemClicklistener onItemClicklistener) {
        this.onItemClicklistener = onItemClicklistener;
    }

    /**
     * Replaces the list reference and calls notifyDataSetChanged, so all rows rebind.
     */
    public void setModels(List<UserLoginModel> models){
        this.models = models;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public UserLoginAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = ResourceHelper.getIdentifier(mActivity, "R.layout.migame_item_user_login");
        View view = LayoutInflater.from(mActivity).inflate(layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull UserLoginAdapter.ViewHolder holder, int position) {
        // The model is final so that the listener sends the channel id of the item bound here. A
        // rebind replaces the listener.
        final UserLoginModel model = models.get(position);
        holder.imageView.setImageResource(model.getChannelIcon());
        holder.textView.setText(model.getChannelName());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // Taps made before setOnItemClicklistener is called are only tracked.
                if(onItemClicklistener != null){
                    onItemClicklistener.onItemClick(model.getChannelId());
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    /**
     * The icon and name views are found once per inflated item, using ids resolved by name.
     */
    class ViewHolder extends RecyclerView.ViewHolder{
        private ImageView imageView;
        private TextView textView;
        public ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(ResourceHelper.getIdentifier(itemView.getContext(),"R.id.img_login_icon"));
            textView = itemView.findViewById(ResourceHelper.getIdentifier(itemView.getContext(),"R.id.tv_login_name"));
        }
    }

    /**
     * UserAcquireAdapter also accepts this interface, so one implementation can handle channel ids
     * from both lists.
     */
    public  interface  OnItemClicklistener{
        void  onItemClick(int channelId);
    }
}

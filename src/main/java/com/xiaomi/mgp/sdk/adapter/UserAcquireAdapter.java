/*
 * Shows one RecyclerView row per channel with its icon, title, optional user id and a bind button,
 * which onBindViewHolder styles according to the item's bind status. A tap on the bind button of
 * an unbound channel sends the channel id to a UserLoginAdapter.OnItemClicklistener, after Tracker
 * logs it. Every row's background drawable name is built from the channel id, so a matching
 * drawable must exist for each channel.
 */
package com.xiaomi.mgp.sdk.adapter;

import com.xiaomi.mgp.sdk.constants.Constants;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.xiaomi.mgp.sdk.model.UserAcquireModel;
import com.xiaomi.mgp.sdk.utils.ResourceHelper;

import java.util.List;

/**
 * 渠道检查适配器
 */

public class UserAcquireAdapter extends RecyclerView.Adapter<UserAcquireAdapter.ViewHolder>  {

    private Context mActivity;
    private List<UserAcquireModel> models;
    private UserLoginAdapter.OnItemClicklistener onItemClicklistener;

    /**
     * This prefix is joined with the channel id to form a drawable name. For example, channel 3
     * gives "R.drawable.migame_shape_channel_3".
     */
    private static final String RES_BACK="migame_shape_channel_";

    public UserAcquireAdapter(Context mActivity, List<UserAcquireModel> models) {
        this.mActivity = mActivity;
        this.models = models;
    }

    /**
     * Unlike the other adapters' setters, this one does not notify the RecyclerView, so visible
     * rows keep their old data until the caller triggers a notify call.
     */
    public void setModels(List<UserAcquireModel> models) {
        this.models = models;
    }

    public void setOnItemClicklistener(UserLoginAdapter.OnItemClicklistener onItemClicklistener) {
        this.onItemClicklistener = onItemClicklistener;
    }

    @NonNull
    @Override
    public UserAcquireAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = ResourceHelper.getIdentifier(mActivity, "R.layout.migame_item_user_acquire");
        View view = LayoutInflater.from(mActivity).inflate(layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final UserAcquireAdapter.ViewHolder holder, int position) {
        final UserAcquireModel item = models.get(position);
        holder.icon.setImageResource(item.getIcon());
        // getName returns a string resource id. The phone sign-in channel replaces that with the
        // fixed text "手机号".
        String title = mActivity.getResources().getString(item.getName());
        if (item.getChannelId()==Constants.USER_SIGN_IN_PHONE){
            title = "手机号";
        }
        holder.title.setText(title);
        // The button's look and text are set from the status before its listener is attached.
        refreshBindButtonStatus(holder, item);

        // The nickname is shown only for a non-empty user id. Otherwise it is set to GONE, so a
        // recycled row does not keep showing a previous id.
        if (!TextUtils.isEmpty(item.getUserId())) {
            holder.nickname.setText(item.getUserId());
            holder.nickname.setVisibility(View.VISIBLE);
        } else {
            holder.nickname.setVisibility(View.GONE);
        }

        holder.bind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
            // Taps on an already bound channel, or taps made while no listener is set, are tracked
            // but go no further.
            if (item.getStatus() == UserAcquireModel.STATUS_HAS_BIND) {
                return;
            }
            if (null == onItemClicklistener) {
                return;
            }
            onItemClicklistener.onItemClick(item.getChannelId());
            }
        });

        String resBack="R.drawable."+RES_BACK+item.getChannelId();
        int back = ResourceHelper.getIdentifier(mActivity,resBack);
        holder.rootView.setBackgroundResource(back);

    }

    /**
     * There are two fixed styles. A bound item gets the black6 background, the black_40 text color
     * and the "migame_has_bind" label, and any other status gets the blue background, white text
     * and "migame_bind". Because each branch sets all three, a recycled button never keeps the
     * previous row's look.
     */
    private void refreshBindButtonStatus(UserAcquireAdapter.ViewHolder holder, UserAcquireModel item) {
        if(item.getStatus()== UserAcquireModel.STATUS_HAS_BIND){
            int back = ResourceHelper.getIdentifier(mActivity,"R.drawable.migame_shape_btn_arc_black6_80");
            holder.bind.setBackgroundResource(back);
            int textColor = ResourceHelper.getIdentifier(mActivity,"R.color.migame_text_color_black_40");
            holder.bind.setTextColor(mActivity.getResources().getColor(textColor));
            holder.bind.setText(ResourceHelper.getString(mActivity,"migame_has_bind"));
        }else{
            int back = ResourceHelper.getIdentifier(mActivity,"R.drawable.migame_shape_btn_arc_blue_80");
            holder.bind.setBackgroundResource(back);
            int textColor = ResourceHelper.getIdentifier(mActivity,"R.color.migame_text_color_white_100");
            holder.bind.setTextColor(mActivity.getResources().getColor(textColor));
            holder.bind.setText(ResourceHelper.getString(mActivity,"migame_bind"));
        }
    }
    @Override
    public int getItemCount() {
        return models.size();
    }
    /**
     * The views are looked up once per inflated item. As an inner class, each holder also keeps a
     * reference to the adapter.
     */
    class ViewHolder extends RecyclerView.ViewHolder{
        TextView title;
        TextView nickname;
        ImageView icon;
        Button bind;
        LinearLayout rootView;
        public ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(ResourceHelper.getIdentifier(itemView.getContext(),"R.id.migame_iv_icon"));
            title=itemView.findViewById(ResourceHelper.getIdentifier(itemView.getContext(),"R.id.migame_tv_name"));
            bind = itemView.findViewById(ResourceHelper.getIdentifier(itemView.getContext(),"R.id.migame_bind"));
            nickname = itemView.findViewById(ResourceHelper.getIdentifier(itemView.getContext(),"R.id.migame_tv_nickname"));
            rootView =itemView.findViewById(ResourceHelper.getIdentifier(itemView.getContext(),"R.id.migame_acquire_item_root"));
        }
    }
}

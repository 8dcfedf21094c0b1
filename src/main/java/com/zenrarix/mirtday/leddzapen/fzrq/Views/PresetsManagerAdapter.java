/*
 * Shows a list of presets. Each row has a background, icon and description looked up by resource
 * name, a select or reward button, and a play/pause button. A row takes one of three states: the
 * preset currently chosen in the shared audio model, a reward preset, or an ordinary one that is
 * either downloaded or not. Button taps and the playing state go through an optional delegate by
 * row position. With no delegate, taps do nothing and every row shows the play icon.
 */
package com.zenrarix.mirtday.leddzapen.fzrq.Views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrarix.mirtday.leddzapen.fzrq.Model.AudioModel;
import com.zenrarix.mirtday.leddzapen.fzrq.Model.Preset;
import com.zenrarix.mirtday.leddzapen.fzrq.Model.ResourceData;
import com.zenrarix.mirtday.leddzapen.fzrq.R;

import java.util.ArrayList;

public class PresetsManagerAdapter extends
        RecyclerView.Adapter<PresetsManagerAdapter.ViewHolder>  {

    /**
     * Used to resolve drawables and strings by name at bind time, and to read colors.
     */
    private Context context;
    private ArrayList<Preset> presets;
    public static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView backgroundImageView;
        ImageView iconImageView;
        TextView descriptionTextView;
        Button selectButton;
        Button rewardButton;
        TextView rewardText;
        ImageButton playPauseButton;

        public ViewHolder(View itemView) {
            super(itemView);

            backgroundImageView = itemView.findViewById(R.id.background_image_view);
            iconImageView = itemView.findViewById(R.id.icon_image_view);
            descriptionTextView = itemView.findViewById(R.id.description_text_view);
            selectButton = itemView.findViewById(R.id.select_button);
            rewardButton = itemView.findViewById(R.id.reward_button);
            rewardText = itemView.findViewById(R.id.reward_text);
            playPauseButton = itemView.findViewById(R.id.play_pause_button);
        }
    }

    public PresetsManagerAdapter(Context context, ArrayList<Preset> presets) {
        this.context = context;
        this.presets = presets;
    }

    @NonNull
    @Override
    public PresetsManagerAdapter.ViewHolder onCreateViewHolder
            (@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.recycler_presets_manager, parent, false);
        return new PresetsManagerAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PresetsManagerAdapter.ViewHolder holder, final int position) {

        Preset selectedPreset = presets.get(position);

        // Drawables are found by name, so an imageName of "rain" needs both a "bg_rain" and a
        // "rain" drawable. getIdentifier returns 0 when a name has no resource.
        String backFormat = "bg_" + selectedPreset.imageName;
        int backId = context.getResources().getIdentifier(backFormat, "drawable", context.getPackageName());
        holder.backgroundImageView.setImageResource(backId);

        int iconId = context.getResources().getIdentifier(selectedPreset.imageName, "drawable", context.getPackageName());
        holder.iconImageView.setImageResource(iconId);
        // The description key must name a string resource in this package.
        int descriptionId = context.getResources().getIdentifier(selectedPreset.descriptionKey, "string", context.getPackageName());
        holder.descriptionTextView.setText(descriptionId);

        // Visibility is reset on every bind because holders are recycled. Without this, a row
        // reused after a reward row would keep its select button hidden.
        holder.selectButton.setVisibility(View.VISIBLE);
        holder.rewardButton.setVisibility(View.GONE);
        holder.rewardText.setVisibility(View.GONE);

        // Compared by reference, so only the same Preset object as the model's chosen one counts
        // as selected.
        if(selectedPreset == AudioModel.getInstance().presetManager.getChosePreset()) {
            holder.selectButton.setTextColor(ResourceData.getColor(context, R.color.white_color));
            holder.selectButton.setBackgroundResource(R.drawable.presets_green_back);
            holder.selectButton.setText(R.string.selected);
        }
        else if(selectedPreset.isReward()) {

            // Reward rows swap the select button for the reward button and its text.
            holder.selectButton.setVisibility(View.GONE);
            holder.rewardButton.setVisibility(View.VISIBLE);
            holder.rewardText.setVisibility(View.VISIBLE);


        } else {
            holder.selectButton.setTextColor(ResourceData.getColor(context, R.color.white_color));
            // Downloaded presets show Open on a green background; others show Download on a blue
            // background.
            if (selectedPreset.isDownload(context)) {
                holder.selectButton.setBackgroundResource(R.drawable.presets_green_back);
                holder.selectButton.setText(R.string.open);
            } else {
                holder.selectButton.setBackgroundResource(R.drawable.presets_blue_back);
                holder.selectButton.setText(R.string.download);
            }
        }

        holder.selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(delegate != null) {
                    delegate.selectButton(position);
                }
            }
        });
        // The reward button reports the same selectButton callback, so the delegate tells the
        // cases apart by the preset at that index.
        holder.rewardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(delegate != null) {
                    delegate.selectButton(position);
                }
            }
        });
        holder.playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(delegate != null) {
                    delegate.playPauseButton(position);
                }
            }
        });

        // The playing state is asked of the delegate on each bind, so changing it needs a rebind
        // of that row to update the icon.
        boolean isPlaying = false;
        if(delegate != null) {
            isPlaying = delegate.getIsPlaying(position);
        }
        if(isPlaying) {
            holder.playPauseButton.setImageResource(R.drawable.presets_icon_pause);
        } else {
            holder.playPauseButton.setImageResource(R.drawable.presets_icon_play);
        }

    }

    @Override
    public int getItemCount() {

        // The presets list must not be null.
        return presets.size();
    }

    // Mark: Delegate
    private PresetManagerAdapterDelegate delegate;
    public interface PresetManagerAdapterDelegate {
        public void playPauseButton(int index);
        public void selectButton(int index);
        public boolean getIsPlaying(int index);
    }
    /**
     * May be set after construction. Taps and play-state checks read the field at the time they
     * happen.
     */
    public void setDelegate(PresetManagerAdapterDelegate delegate) {
        this.delegate = delegate;
    }
}

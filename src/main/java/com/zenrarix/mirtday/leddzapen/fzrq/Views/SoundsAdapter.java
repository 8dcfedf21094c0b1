/*
 * Shows a filterable list of audio items with cover, title, artist and duration, and reports row
 * taps and filter updates to one listener. Each bind starts a background thread to load the cover
 * bitmap. Only the thread most recently started for a holder may set its image. The filter narrows
 * a second list by title or artist, and row positions and getContentWithPosition both index that
 * filtered list.
 */
package com.zenrarix.mirtday.leddzapen.fzrq.Views;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrarix.mirtday.leddzapen.fzrq.Model.Audio;
import com.zenrarix.mirtday.leddzapen.fzrq.R;

import java.util.ArrayList;

public class SoundsAdapter extends RecyclerView.Adapter<SoundsAdapter.ViewHolder>  implements Filterable {

    private ArrayList<Audio> soundsList;
    /**
     * The visible list. It is the same object as soundsList until a filter with non-empty text is
     * published.
     */
    private ArrayList<Audio> soundsListFiltered;
    private RecyclerViewClickListener listener;

    public SoundsAdapter(ArrayList<Audio> soundsList, RecyclerViewClickListener listener) {
        this.soundsList = soundsList;
        this.soundsListFiltered = soundsList;
        this.listener = listener;
    }

    // Mark: - SoundsAdapter.ViewHolder
    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView coverImage;
        TextView titleTextView;
        TextView artistTextView;
        TextView timeTextView;
        private RecyclerViewClickListener listener;
        /**
         * The cover loader started by the latest setAudio call on this holder, or null before the
         * first bind.
         */
        Thread thread;

        ViewHolder(View itemView, RecyclerViewClickListener listener) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.cover_image);
            titleTextView = itemView.findViewById(R.id.title_text_view);
            artistTextView = itemView.findViewById(R.id.artist_text_view);
            timeTextView = itemView.findViewById(R.id.time_text_view);
            this.listener = listener;
            itemView.setOnClickListener(this);
        }

        void setAudio(final Audio audio) {

            // Stop old thread when its rendering old audio
            if(thread != null) {
                // Interrupt only asks the old loader to stop. If getCoverBitmap keeps running, the
                // check in the posted task drops its result.
                thread.interrupt();
                thread = null;
            }

            // Fill views with info
            coverImage.setImageResource(R.mipmap.ic_launcher);
            thread = new Thread(new Runnable() {
                @Override public void run() {

                    // The loader's own thread reference, compared in the posted task with the
                    // holder's current thread.
                    final Thread loader = Thread.currentThread();
                    final Bitmap bitmap = audio.getCoverBitmap();
                    // The bitmap is loaded off the UI thread, and the view is updated through
                    // post, unless the holder has been bound again since. A null cover falls
                    // back to the launcher icon.
                    coverImage.post(new Runnable() {
                        @Override
                        public void run() {
                              if(thread != loader) return;
                              if(bitmap!= null) {
                                  coverImage.setImageBitmap(bitmap);
                              } else {
                                  coverImage.setImageResource(R.mipmap.ic_launcher);
                              }
                        }
                    });

                }});
            thread.start();

            titleTextView.setText(audio.getTitle());
            artistTextView.setText(audio.getArtist());
            timeTextView.setText(audio.getDuration());
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition is -1 when the row is no longer in the adapter, and
            // getContentWithPosition maps that to null.
            listener.onClick(v, getAdapterPosition());
        }
    }

    // Mark: - SoundsAdapter
    @NonNull
    @Override
    public SoundsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sounds_adapter_item, parent, false);
        return new SoundsAdapter.ViewHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(@NonNull SoundsAdapter.ViewHolder holder, int position) {

        // Each bind starts a new cover-loading thread through setAudio.
        holder.setAudio(soundsListFiltered.get(position));
    }

    @Override
    public int getItemCount() {

        // soundsList must not be null, since the filtered list starts as the same object.
        return soundsListFiltered.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Case-insensitive. An item matches when its title or artist contains the text, so
                // getTitle and getArtist must not return null. An empty text restores the full
                // list.
                // The list is built here, off the UI thread, and swapped in by publishResults.
                String charString = charSequence.toString().toLowerCase();
                ArrayList<Audio> filteredList;
                if (charString.isEmpty()) {
                    // This is the same list object as soundsList, not a copy.
                    filteredList = soundsList;
                } else {
                    filteredList = new ArrayList<>();
                    for (Audio row : soundsList) {

                        // name match condition.
                        if (    row.getTitle().toLowerCase().contains(charString) ||
                                row.getArtist().toLowerCase().contains(charString)  ) {
                            filteredList.add(row);
                        }
                    }
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = filteredList;
                return filterResults;
            }
            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The cast holds because performFiltering only stores an ArrayList of Audio.
                soundsListFiltered = (ArrayList<Audio>) filterResults.values;
                notifyDataSetChanged();

                // Called after notifyDataSetChanged, so the listener sees the new item count.
                if(listener != null) listener.onUpdate();
            }
        };
    }

    // Returns the filtered item at the index, or null when out of range
    public Audio getContentWithPosition(int index) {
        // For example, with 3 filtered items, index 2 returns the last one, and 3 or -1 returns
        // null.
        if(index >= 0 && index < getItemCount()){
            return soundsListFiltered.get(index);
        } else {
            return null;
        }
    }

    // Mark: RecyclerViewClickListener
    public interface RecyclerViewClickListener {
        /**
         * position is the filtered-list index, or -1 when the tapped row has left the adapter.
         */
        void onClick(View view, int position);
        void onUpdate();
    }
}

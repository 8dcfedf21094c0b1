/*
 * Lists audio files in a RecyclerView, showing each file's name, folder and duration, and marks
 * one row as playing. A text filter builds a narrowed list. Every row position, the playing index
 * and each index handed to the delegate refer to that filtered list. Row buttons and long presses
 * on the list are passed to a delegate, which must be set before rows are bound or touched.
 * setRecyclerView has to be called for long presses to be detected, because the gesture listener
 * looks up rows in that stored list view.
 */
package com.zenrarix.mirtday.leddzapen.fzrq.Views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenrarix.mirtday.leddzapen.fzrq.Model.ResourceData;
import com.zenrarix.mirtday.leddzapen.fzrq.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.ViewHolder> implements Filterable {

    /**
     * Set only by setRecyclerView. The long-press handler reads it to find the row under the
     * touch.
     */
    private RecyclerView  recyclerView;
    private GestureDetector mGestureDetector;

    /**
     * mDataSet holds every file and mDataSetFiltered holds the rows shown. They are the same list
     * object until a filter with non-empty text is published.
     */
    private ArrayList<File> mDataSet, mDataSetFiltered;
    /**
     * Position in the filtered list of the playing row, or -1 for none, as the constructor sets
     * it.
     */
    private int mPlayingIndex;

    /**
     * Replaces both lists with the new one, so any filter in effect is dropped, and then redraws
     * every row.
     */
    public void setmDataSet(ArrayList<File> mDataSet) {
        this.mDataSet = mDataSet;
        this.mDataSetFiltered = mDataSet;
        this.notifyDataSetChanged();
    }

    /**
     * Redraws all rows so the previous playing row gets its play icon back and the new one shows
     * pause.
     */
    public void setmPlayingIndex(int mPlayingIndex) {
        this.mPlayingIndex = mPlayingIndex;
        this.notifyDataSetChanged();
    }

    public PlaylistAdapter(Context context, ArrayList<File> arrayList) {
        this.mDataSet = arrayList;
        this.mDataSetFiltered = arrayList;
        mPlayingIndex = -1;

        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override public void onLongPress(MotionEvent e) {
                View view = recyclerView.findChildViewUnder(e.getX(), e.getY());
                // A long press over empty space finds no child and is ignored. Otherwise the row's
                // adapter position goes to the delegate.
                if(view != null) delegate.onLongItemClick(view, recyclerView.getChildAdapterPosition(view));
            }
            // Returning true reports a finished tap as handled, so the touch listener returns true
            // for it.
            @Override public boolean onSingleTapUp(MotionEvent e) { return true; }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // Every touch on the list is fed to the gesture detector, and the listener returns the
        // detector's handled result.
        this.recyclerView.setOnTouchListener(new View.OnTouchListener(){
            @Override public boolean onTouch(View recyclerV, MotionEvent motionEvent) {
                return mGestureDetector.onTouchEvent(motionEvent);
            }
        });
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Matching ignores case because both sides are lower-cased. The constraint must
                // not be null. An empty constraint restores the full list.
                // The list is built here, off the UI thread, and swapped in by publishResults.
                String charString = constraint.toString().toLowerCase();
                ArrayList<File> filteredList;
                if (charString.isEmpty()) {
                    // This is the same list object as mDataSet, not a copy.
                    filteredList = mDataSet;
                } else {
                    filteredList = new ArrayList<>();
                    for (File row : mDataSet) {
                        if (row.getName().toLowerCase().contains(charString))
                            filteredList.add(row);
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = filteredList;
                return filterResults;
            }
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The cast holds because performFiltering only stores an ArrayList of File.
                mDataSetFiltered = (ArrayList<File>) results.values;
                notifyDataSetChanged();
                // The delegate is told only after the new list is in place, so it reads the
                // updated item count.
                if (delegate != null) delegate.onUpdate();
            }
        };
    }

    @NonNull
    @Override
    public PlaylistAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_playlist, parent, false);
        return new PlaylistAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PlaylistAdapter.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        File audioFile = mDataSetFiltered.get(position);
        // Every ".wav" in the name is removed, so "take.wav" shows as "take".
        holder.nameTextView.setText(audioFile.getName().replace(".wav", ""));
        // Removes the file name from its full path to leave the folder. For example,
        // "/rec/take.wav" gives "/rec/".
        holder.folderTextView.setText( audioFile.getAbsolutePath().replace(audioFile.getName(), ""));

        // Duration metadata is a millisecond string. "83500" becomes 83.5 seconds. A file with
        // no duration, or one that can't be read, shows 0.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        String time = null;
        try {
            retriever.setDataSource(audioFile.getPath());
            time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        } catch (RuntimeException ignored) {
        } finally {
            // Release runs in finally, so the retriever is freed whether or not reading the file
            // failed.
            try { retriever.release(); } catch (IOException ignored) { }
        }
        if(time != null) holder.timeTextView.setText( ResourceData.timeString(Float.parseFloat(time)/1000F));
        else  holder.timeTextView.setText( ResourceData.timeString(0));

        // The icon is set in both branches because a recycled holder keeps whatever icon it showed
        // before.
        if(mPlayingIndex == position) holder.playPauseBtn.setImageResource(R.drawable.playlist_pause_btn);
        else holder.playPauseBtn.setImageResource(R.drawable.playlist_play_btn);

        // The position is captured at bind time, so clicks report the row's index in the filtered
        // list as it was when bound.
        holder.playPauseBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                delegate.playWithIndex(position);
            } });
        holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { delegate.deleteWithIndex(position); } });
        holder.shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { delegate.shareWithIndex(position); } });
    }

    @Override
    public int getItemCount() {
        // A null list yields no rows.
        if(mDataSetFiltered != null) return mDataSetFiltered.size();
            else return 0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageButton playPauseBtn;
        public TextView nameTextView;
        TextView folderTextView;
        public TextView timeTextView;
        ImageButton shareBtn;
        ImageButton deleteBtn;

        ViewHolder(View view) {
            super(view);

            playPauseBtn = view.findViewById(R.id.play_btn);
            nameTextView = view.findViewById(R.id.name_text_view);
            folderTextView = view.findViewById(R.id.folder_text_view);
            timeTextView = view.findViewById(R.id.time_text_view);
            shareBtn = view.findViewById(R.id.share_btn);
            deleteBtn = view.findViewById(R.id.delete_btn);
        }
    }

    // Mark: Delegate
    public PlaylistAdapterDelegate delegate;
    /**
     * Callbacks for row actions, each given a filtered index, plus onUpdate after each published
     * filter result.
     */
    public interface PlaylistAdapterDelegate {
        public void onLongItemClick(View view, int index);
        public void playWithIndex(int index);
        public void deleteWithIndex(int index);
        public void shareWithIndex(int index);
        void onUpdate();
    }
}

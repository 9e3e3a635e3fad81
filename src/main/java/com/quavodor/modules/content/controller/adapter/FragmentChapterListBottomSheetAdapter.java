/*
 * Binds each ChapterData to a row and routes its gestures. A tap or long press reads the holder's
 * current adapter position, then either opens the chapter through onNavigateToChapterDetail or
 * goes through toggleSelection. toggleSelection flips the chapter's pressed flag, updates both
 * maps, rebinds the row and reports the maps to tgButtonVisible. The list, its ChapterData objects
 * and the two maps are shared by reference with the caller. Rows draw selection only from the
 * pressed flag, so the flag and the maps must stay in step.
 */
package com.quavodor.modules.content.controller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.R;
import com.quavodor.modules.content.constants.ContentModuleConstants;
import com.quavodor.modules.content.model.data.ChapterData;

import java.util.HashMap;
import java.util.List;

/**
 * Chapter rows of the textbook's chapter sheet. A tap opens the chapter. With the test generator
 * enabled, a long press selects a chapter for a generated test; while any chapter is selected a
 * tap toggles the selection instead of opening the chapter. Selection lives in the chapters'
 * pressed flag and in two maps handed to the callbacks by reference, so the sheet can clear them.
 */
public class FragmentChapterListBottomSheetAdapter extends RecyclerView.Adapter<FragmentChapterListBottomSheetAdapter.ChapterViewHolder> {

    /**
     * Used only to resolve the row background colours.
     */
    private Context context;
    private List<ChapterData> chapterDataList;
    private ContentModuleConstants.OnChapterListCallbacks callbacks;
    /**
     * When false, long presses are not consumed and taps always open the chapter.
     */
    private boolean enableTgFeature;
    /**
     * Chapter id as text mapped to the chapter id; the test generator reads the ids from the
     * values.
     */
    private HashMap<String, Integer> selectedChapterMap = new HashMap<>();
    /**
     * Chapter id mapped to true; entries are removed rather than set to false, so its emptiness
     * tells whether any chapter is selected.
     */
    private HashMap<Integer, Boolean> testGeneratorMap = new HashMap<>();

    /**
     * The list is kept by reference, so pressed flags set here are seen by the caller's
     * ChapterData objects.
     */
    public FragmentChapterListBottomSheetAdapter(Context context, List<ChapterData> chapterDataList,
                                                 ContentModuleConstants.OnChapterListCallbacks callbacks, boolean enableTgFeature) {
        this.context = context;
        this.chapterDataList = chapterDataList;
        this.callbacks = callbacks;
        this.enableTgFeature = enableTgFeature;
    }

    @NonNull
    @Override
    public ChapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chapter_list_bottom_sheet, parent, false);
        return new ChapterViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final ChapterViewHolder holder, int position) {
        ChapterData chapterData = chapterDataList.get(position);
        // A chapter number of 0 or below shows an empty number cell.
        holder.tvChapterNo.setText(chapterData.getChapterNo() > 0 ? String.valueOf(chapterData.getChapterNo()) : "");
        holder.tvChapterName.setText(chapterData.getChapterName());
        // Only a hasAccess of exactly 0 shows the lock; any other value hides it.
        holder.ivChapterLock.setVisibility(chapterData.getHasAccess() == 0 ? View.VISIBLE : View.GONE);

        // A recycled row may still show another chapter's selection, so both the tick and the
        // background are set on every bind.
        boolean selected = chapterData.getPressed();
        holder.ivChapterSelected.setVisibility(selected ? View.VISIBLE : View.GONE);
        holder.llChapter.setBackgroundColor(selected ? ContextCompat.getColor(context, R.color.silver)
                : ContextCompat.getColor(context, R.color.white));

        holder.llChapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, not captured from the bind, because rows
                // shift after inserts and removals; NO_POSITION means the row is no longer in the
                // data.
                int adapterPosition = holder.getAdapterPosition();
                if (adapterPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                // Selection mode lasts while the map is non-empty. For example, a long press on
                // chapter 7 gives {7=true}, a tap on chapter 9 then adds it, and tapping 7 and 9
                // again empties the map, so the next tap opens a chapter.
                if (enableTgFeature && !testGeneratorMap.isEmpty()) {
                    toggleSelection(adapterPosition);
                } else if (callbacks != null) {
                    callbacks.onNavigateToChapterDetail(chapterDataList.get(adapterPosition), adapterPosition);
                }
            }
        });

        holder.llChapter.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int adapterPosition = holder.getAdapterPosition();
                // Returning false leaves the long press unconsumed when the feature is off.
                if (!enableTgFeature || adapterPosition == RecyclerView.NO_POSITION) {
                    return false;
                }
                toggleSelection(adapterPosition);
                return true;
            }
        });
    }

    /**
     * Keeps the pressed flag, selectedChapterMap and testGeneratorMap in step for one chapter id;
     * the string key of selectedChapterMap is the id in decimal text.
     */
    private void toggleSelection(int position) {
        ChapterData chapterData = chapterDataList.get(position);
        int chapterId = chapterData.getChapterId();
        if (chapterData.getPressed()) {
            chapterData.setPressed(false);
            selectedChapterMap.remove(String.valueOf(chapterId));
            testGeneratorMap.remove(chapterId);
        } else {
            chapterData.setPressed(true);
            selectedChapterMap.put(String.valueOf(chapterId), chapterId);
            testGeneratorMap.put(chapterId, true);
        }
        // Rebinds only this row so the tick and background follow the new flag.
        notifyItemChanged(position);
        if (callbacks != null) {
            // The user has now used the test generator, so the sheet stores it as shown.
            callbacks.tgButtonVisible(true, selectedChapterMap, testGeneratorMap);
        }
    }

    @Override
    public int getItemCount() {
        return chapterDataList != null ? chapterDataList.size() : 0;
    }

    static class ChapterViewHolder extends RecyclerView.ViewHolder {
        View llChapter;
        TextView tvChapterNo, tvChapterName;
        ImageView ivChapterSelected, ivChapterLock;

        ChapterViewHolder(View itemView) {
            super(itemView);
            llChapter = itemView.findViewById(R.id.llChapter);
            tvChapterNo = itemView.findViewById(R.id.tvChapterNo);
            tvChapterName = itemView.findViewById(R.id.tvChapterName);
            ivChapterSelected = itemView.findViewById(R.id.ivChapterSelected);
            ivChapterLock = itemView.findViewById(R.id.ivChapterLock);
        }
    }
}

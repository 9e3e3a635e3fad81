/*
 * Shows a list of attachment choices in a RecyclerView and reports the tapped choice to a
 * listener. The caller passes the listener and the list to the constructor, and getItemCount,
 * getItem and binding all read that same list. Each ViewHolder inflates one row holding an icon
 * text and a label, and every bind attaches a fresh click listener for that position's option.
 */
package com.quavodor.modules.doc.controller.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.R;
import com.quavodor.modules.doc.model.data.AttachmentOption;

import java.util.ArrayList;
import java.util.List;

public class AttachmentAdapter extends RecyclerView.Adapter<AttachmentAdapter.ViewHolder> {

    /**
     * The constructor replaces this with the caller's list reference, so later changes to that
     * list show up the next time rows are bound.
     */
    private List<AttachmentOption> attachmentOptions = new ArrayList<>();
    private AttachmentListener attachmentListener;

    public AttachmentAdapter(AttachmentListener attachmentListener, List<AttachmentOption> fileModeList) {
        this.attachmentListener = attachmentListener;
        this.attachmentOptions = fileModeList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()), parent);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final AttachmentOption attachmentOption = getItem(position);
        holder.text.setText(attachmentOption.getText());
        holder.tvIcon.setText(attachmentOption.getIcon());
        // A new listener is made on each bind so that it captures this position's option; a
        // recycled row then reports the option it currently shows, not an earlier one.
        holder.attachmentOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null listener is allowed, and taps are then ignored.
                if(attachmentListener!=null)
                    attachmentListener.onAttachmentClicked(attachmentOption);
            }
        });
    }

    @Override
    public int getItemCount() {
        return attachmentOptions.size();
    }


    public interface AttachmentListener{
        void onAttachmentClicked(AttachmentOption attachmentOption);
    }

    public AttachmentOption getItem(int position) {
        return attachmentOptions.get(position);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final TextView text;
        final TextView tvIcon;
        final LinearLayout attachmentOption;

        ViewHolder(LayoutInflater inflater, ViewGroup parent) {
            // attachToRoot is false because RecyclerView adds the row itself, while the parent is
            // still used to build the row's layout params.
            super(inflater.inflate(R.layout.fragment_attachment_list_dialog_item, parent, false));

            text = itemView.findViewById(R.id.text);
            tvIcon = itemView.findViewById(R.id.tvIcon);
            attachmentOption = itemView.findViewById(R.id.attachmentOption);
        }

    }
}

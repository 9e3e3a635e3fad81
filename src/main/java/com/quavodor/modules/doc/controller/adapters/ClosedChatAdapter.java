/*
 * Renders a read-only list of chat messages in a RecyclerView, with every row inflated from one
 * message layout. Binding goes through renderChatMessageInView, which fills in the text or first
 * inline image, then the timestamp, then the bubble's side and shape. The message list is shared
 * state: getItemCount, getItem and the previous-message check in setChatItemAlignment all read it.
 * setList appends to it without any notify call, so the RecyclerView redraws only when the caller
 * signals the change.
 */
package com.quavodor.modules.doc.controller.adapters;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.NetworkImageView;
import com.applozic.mobicomkit.api.conversation.Message;
import com.applozic.mobicommons.commons.core.utils.DateUtils;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.controller.ImageViewerActivity;
import com.quavodor.application.utilities.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ClosedChatAdapter extends RecyclerView.Adapter {

    /**
     * Used to get the layout inflater and, when an image is tapped, cast to BaseActivity to open
     * the viewer, so it must be a BaseActivity for image clicks to work.
     */
    private Context context;
    private List<Message> messageList = new ArrayList<>();

    /**
     * Keeps the caller's list reference in place of the default empty list, so later setList calls
     * append into that same list object.
     */
    public ClosedChatAdapter(Context context, List<Message> messageList) {
        this.context = context;
        this.messageList = messageList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The inflater comes from the stored context, not from the parent view's context.
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RecyclerView.ViewHolder viewHolder = null;
        // If the service lookup gives no inflater, a null holder is returned and nothing is
        // inflated.
        if (inflater == null) {
            return viewHolder;
        }

        View convertView = inflater.inflate(R.layout.closed_chat_message_view, parent,
                false);

        // getItemViewType is not overridden, so every row is built with this holder, and the casts
        // in renderChatMessageInView depend on that.
        viewHolder = new ChatMessageViewHolder(convertView);

        return viewHolder;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        renderChatMessageInView(holder, position);

    }

    /**
     * Holds the single date label that renderDateView casts the holder to and writes into.
     */
    class DateViewHolder extends RecyclerView.ViewHolder {

        TextView tvDate;

        public DateViewHolder(View view) {
            super(view);
            tvDate = (TextView) view.findViewById(R.id.tvDate);
        }
    }

    /**
     * Looks up each child view once per inflated row, so binding a recycled row reuses these
     * references instead of searching the tree again.
     */
    public static class ChatMessageViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout llChatItem;
        public LinearLayout llChatItemContainer;
        public LinearLayout chatContainer;
        public ImageView ivUserImage;
        public TextView tvName;
        public TextView tvMessage;
        public TextView tvTime;
        public ImageView ivTickMark;
        public TextView tvDate;
        public FrameLayout flDateWrapper;
        public TextView tvMedia_size;
        public ProgressBar media_progress;
        public NetworkImageView ivMediaThumb;
        public RelativeLayout media_thumb_container;
        public TextView tvAttachedFile;

        public ChatMessageViewHolder(View view) {
            super(view);
            llChatItem = (LinearLayout) view.findViewById(R.id.llChatItem);
            llChatItemContainer = (LinearLayout) view.findViewById(R.id.llChatItemContainer);
            chatContainer = (LinearLayout) view.findViewById(R.id.chat_Container);
            ivUserImage = (ImageView) view.findViewById(R.id.ivUserImage);
            tvDate = (TextView) view.findViewById(R.id.tvDate);
            flDateWrapper = (FrameLayout) view.findViewById(R.id.flDateWrapper);
            tvName = (TextView) view.findViewById(R.id.textViewName);
            tvMessage = (TextView) view.findViewById(R.id.textViewMessage);
            tvTime = (TextView) view.findViewById(R.id.textViewTime);
            ivTickMark = (ImageView) view.findViewById(R.id.ivDeliveryStatus);
            ivMediaThumb = (NetworkImageView) view.findViewById(R.id.ivMediaThumb);
            tvMedia_size = (TextView) view.findViewById(R.id.tvMedia_size);
            media_progress = (ProgressBar) view.findViewById(R.id.media_progress);
            media_thumb_container = (RelativeLayout) view.findViewById(R.id.media_thumb_container);
            tvAttachedFile = (TextView) view.findViewById(R.id.tvAttachedFile);
        }
    }

    /**
     * Shows "Today" when DateUtils.isSameDay reports the creation time as the current day.
     * Otherwise it formats with a full weekday, short month, two-digit day and four-digit year,
     * using the device's default locale.
     */
    private void renderDateView(final RecyclerView.ViewHolder holder, int position) {
        Message message = getItem(position);
        DateViewHolder dateViewHolder = (DateViewHolder) holder;
        SimpleDateFormat formatter = new SimpleDateFormat("EEEE, MMM dd, yyyy");
        Date date = new Date(message.getCreatedAtTime());
        if (DateUtils.isSameDay(message.getCreatedAtTime())) {
            dateViewHolder.tvDate.setText("Today");
        } else {
            dateViewHolder.tvDate.setText(formatter.format(date));
        }
    }

    /**
     * The order matters: content first, then time, then alignment, which reads the previous list
     * entry to choose the bubble shape.
     */
    private void renderChatMessageInView(final RecyclerView.ViewHolder holder, int position) {
        Message message = getItem(position);
        ChatMessageViewHolder chatViewHolder = (ChatMessageViewHolder) holder;

        setMessage(message, (ChatMessageViewHolder) holder);
        showDeliveryStatus(message, (ChatMessageViewHolder) holder);
        setChatItemAlignment(message, (ChatMessageViewHolder) holder, position);
    }

    private void setMessage(Message message, final ChatMessageViewHolder holder) {

        final String messageText;
        // Every content view is hidden first because rows are recycled, so a row that last showed
        // an image would otherwise keep showing it.
        holder.tvMessage.setVisibility(View.GONE);
        holder.media_thumb_container.setVisibility(View.GONE);
        holder.ivMediaThumb.setVisibility(View.GONE);
        holder.media_progress.setVisibility(View.GONE);
        holder.tvMedia_size.setVisibility(View.GONE);
        holder.tvAttachedFile.setVisibility(View.GONE);

        // A null or empty message leaves all content views hidden, giving an empty bubble with
        // only the timestamp.
        if (TextUtils.isEmpty(message.getMessage()) == false) {
            messageText = message.getMessage();
            holder.tvMessage.setVisibility(View.VISIBLE);
            // For HTML with an image, the text shown is whatever comes before the first "<img",
            // with tags removed. For example, "Look<br><img src=…>" shows "Look". If that prefix
            // itself contains src=", the text is set to empty.
            if (messageText.contains("<img")) {
                String[] parts = messageText.split("<img");
                String filteredMessage = "";
                String part0 = parts[0];

                if (!part0.contains("src=\"")) {
                    filteredMessage = CommonUtils.removeHTMLTags(part0);
                }
                holder.tvMessage.setText(filteredMessage);

                // Only the first URL parsed from the whole message is shown. A null first entry
                // returns early and leaves the image container hidden.
                ArrayList<String> imageUrls = CommonUtils.parseImageTag(messageText);
                if (imageUrls.size() > 0) {
                    String imageUrl = imageUrls.get(0);
                    if (imageUrl == null) return;
                    holder.media_thumb_container.setVisibility(View.VISIBLE);
                    holder.ivMediaThumb.setVisibility(View.VISIBLE);
                    final String fUrl = imageUrl.replace("http:","https:");
                    holder.ivMediaThumb.setImageUrl(fUrl,
                            QuavodorApplication.getInstance().getImageLoader());
                    holder.media_thumb_container.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showFullScreenImage(fUrl);
                        }
                    });
                }

            } else {
                holder.tvMessage.setText(message.getMessage());
            }
        }
    }

    /**
     * Opens ImageViewerActivity with a one-item URL list and a start index of 0.
     */
    private void showFullScreenImage(String imageUrl) {
        Bundle bundle = new Bundle();
        ArrayList<String> list = new ArrayList<>();
        list.add(imageUrl);
        bundle.putStringArrayList("imageUrls",list);
        bundle.putInt("position",0);
        ((BaseActivity)context).openActivity(ImageViewerActivity.class, bundle);
    }

    /**
     * Outgoing messages are right-aligned with a 96px left margin, and incoming ones are
     * left-aligned with a 96px right margin. The sender image is hidden for both, and so is the
     * name. Outgoing uses the plain balloon only after a change of direction, so row 0 gets the
     * _ext shape. Incoming uses the _ext shape only after a same-direction message, so row 0 gets
     * the plain one.
     */
    private void setChatItemAlignment(Message message, ChatMessageViewHolder chatViewHolder, int position) {

        if (message.isTypeOutbox()) {
            chatViewHolder.ivUserImage.setVisibility(View.GONE);
            chatViewHolder.tvName.setVisibility(View.GONE);

            if (position != 0 && messageList.get(position - 1).isTypeOutbox() != message.isTypeOutbox()) {
                chatViewHolder.llChatItem.setBackgroundResource(R.drawable.balloon_outgoing_normal);
            } else {
                chatViewHolder.llChatItem.setBackgroundResource(R.drawable.balloon_outgoing_normal_ext);
            }
            ((LinearLayout.LayoutParams) chatViewHolder.llChatItem.getLayoutParams()).setMargins(96, 0, 8, 0);
            chatViewHolder.llChatItemContainer.setGravity(Gravity.RIGHT);

        } else {
            chatViewHolder.ivUserImage.setVisibility(View.GONE);

            if (position != 0 && messageList.get(position - 1).isTypeOutbox() == message.isTypeOutbox()) {
                chatViewHolder.tvName.setVisibility(View.GONE);
                chatViewHolder.llChatItem.setBackgroundResource(R.drawable.balloon_incoming_normal_ext);
            } else {
                chatViewHolder.tvName.setVisibility(View.GONE);
                chatViewHolder.llChatItem.setBackgroundResource(R.drawable.balloon_incoming_normal);
            }
            ((LinearLayout.LayoutParams) chatViewHolder.llChatItem.getLayoutParams()).setMargins(8, 0, 96, 0);
            chatViewHolder.llChatItemContainer.setGravity(Gravity.LEFT);

        }
    }

    /**
     * Writes the formatted creation time at a text size of 12 and always hides the delivery tick,
     * so closed chats show no delivery state.
     */
    public void showDeliveryStatus(Message message, ChatMessageViewHolder chatViewHolder) {
        chatViewHolder.tvTime.setText(DateUtils.getFormattedDate(message.getCreatedAtTime()));
        chatViewHolder.tvTime.setTextSize(12);
        chatViewHolder.ivTickMark.setVisibility(View.GONE);
    }

    /**
     * Appends rather than replaces, so calling this twice with the same batch lists those messages
     * twice.
     */
    public void setList(List<Message> messages) {
        messageList.addAll(messages);
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the list.
     */
    private Message getItem(int position) {
        return messageList.get(position);
    }

    @Override
    public int getItemCount() {
        return messageList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        public MyViewHolder(View view) {
            super(view);
        }
    }
}

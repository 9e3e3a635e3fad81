/*
 * Renders a chat conversation in a RecyclerView from a list of messages, using separate view types
 * for date dividers, custom, channel-custom and video-call rows, and ordinary incoming and
 * outgoing messages. getItemViewType chooses the type for each message and onCreateViewHolder
 * inflates the matching layout, but onBindViewHolder fills only the date rows and ordinary rows.
 * An ordinary row gets its text, time and delivery tick, its bubble side and shape, and its
 * attachment state. Tapping an attachment first gets storage permission through the listener, then
 * either opens the downloaded file or downloads it and writes the updated message back into the
 * shared list.
 */
package com.quavodor.modules.doc.controller.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.applozic.mobicomkit.api.attachment.AttachmentManager;
import com.applozic.mobicomkit.api.attachment.FileMeta;
import com.applozic.mobicomkit.api.conversation.ApplozicConversation;
import com.applozic.mobicomkit.api.conversation.Message;
import com.applozic.mobicomkit.contact.AppContactService;
import com.applozic.mobicomkit.exception.ApplozicException;
import com.applozic.mobicomkit.listners.MediaDownloadProgressHandler;
import com.applozic.mobicommons.commons.core.utils.DateUtils;
import com.applozic.mobicommons.commons.core.utils.Utils;
import com.applozic.mobicommons.file.FileUtils;
import com.applozic.mobicommons.json.GsonUtils;
import com.applozic.mobicommons.people.contact.Contact;
import com.bumptech.glide.Glide;
import com.quavodor.R;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.modules.doc.controller.activities.FullScreenImageActivity;
import com.quavodor.modules.doc.model.MNStoragePermission;
import com.quavodor.modules.doc.model.MNStoragePermissionListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChattingAdapter extends RecyclerView.Adapter {

    private Context context;
    private AppContactService appContactService;
    /**
     * After construction this holds the caller's list reference, so setList and refreshMessage
     * change the caller's list as well.
     */
    private List<Message> messageList = new ArrayList<>();

    /**
     * View-type codes returned by getItemViewType; 0 means an incoming ordinary message and 1 an
     * outgoing one, and both use the same layout.
     */
    private static final int DATE_TEMP_TYPE = 2;

    private static final int CUSTOM_MESSAGE_TYPE = 3;
    private static final int CHANNEL_CUSTOM_MESSAGE_TYPE = 4;
    private static final int MESSAGE_VIDEO_CALL_TYPE = 5;
    /**
     * Checks and requests storage permission before an attachment is opened or downloaded.
     */
    private MNStoragePermissionListener mnStoragePermissionListener;

    public ChattingAdapter(Context context, List<Message> messageList, MNStoragePermissionListener mnStoragePermissionListener) {
        this.context = context;
        this.messageList = messageList;
        // Used to look up the sender's display name for incoming messages.
        appContactService = new AppContactService(context);
        this.mnStoragePermissionListener = mnStoragePermissionListener;
    }

    /**
     * Holds the views of an ordinary message row; incoming and outgoing rows share this holder and
     * differ only in how setChatItemAlignment sets it up.
     */
    public static class ChatMessageViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout llChatItem;
        public LinearLayout llChatItemContainer;
        public LinearLayout chatContainer;
        public ImageView ivUserImage;
        public TextView tvDate;
        public FrameLayout flDateWrapper;
        public TextView tvName;
        public TextView tvMessage;
        public TextView tvTime;
        public ImageView ivTickMark;
        public ImageView ivMediaThumb;
        public TextView tvMedia_size;
        public ProgressBar media_progress;
        public RelativeLayout media_thumb_container;
        public TextView tvAttachedFile;

        public ChatMessageViewHolder(View v) {
            super(v);
            llChatItem = v.findViewById(R.id.llChatItem);
            llChatItemContainer = v.findViewById(R.id.llChatItemContainer);
            chatContainer = v.findViewById(R.id.chat_Container);

            ivUserImage = v.findViewById(R.id.ivUserImage);
            tvDate = v.findViewById(R.id.tvDate);
            flDateWrapper = v.findViewById(R.id.flDateWrapper);
            tvName = (TextView) v.findViewById(R.id.textViewName);
            tvMessage = v.findViewById(R.id.textViewMessage);
            tvTime = v.findViewById(R.id.textViewTime);
            ivTickMark = (ImageView) v.findViewById(R.id.ivDeliveryStatus);
            ivMediaThumb = v.findViewById(R.id.ivMediaThumb);
            tvMedia_size = v.findViewById(R.id.tvMedia_size);
            media_progress = v.findViewById(R.id.media_progress);
            media_thumb_container = v.findViewById(R.id.media_thumb_container);
            tvAttachedFile = v.findViewById(R.id.tvAttachedFile);

        }
    }

    /**
     * Bare holder for custom, channel-custom and video-call rows; onBindViewHolder binds nothing
     * into them, so they show their layout as inflated.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        public MyViewHolder(View v) {
            super(v);

        }

    }

    class DateViewHolder extends RecyclerView.ViewHolder {

        TextView tvDate;

        /**
         * Parameterized Constructor called from AdapterClass
         * @param view passes view obj.
         */
        public DateViewHolder(View view){
            super(view);

            tvDate = view.findViewById(R.id.tvDate);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int index) {
        RecyclerView.ViewHolder viewHolder = null;
        View v;

        LayoutInflater inflaterService = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (null == inflaterService) {
            return null;
        }
        // The index argument is the view type from getItemViewType; type 0, type 1 and any
        // unlisted type all get the ordinary chat layout.
        switch (index) {

            case  DATE_TEMP_TYPE:
                v = inflaterService.inflate(R.layout.doubt_date_layout, parent, false);
                viewHolder =  new DateViewHolder(v);
                break;
            case MESSAGE_VIDEO_CALL_TYPE:
                v = inflaterService.inflate(R.layout.doubt_call_layout, parent, false);
                viewHolder =  new ChattingAdapter.MyViewHolder(v);
                break;
            case CHANNEL_CUSTOM_MESSAGE_TYPE:
                v = inflaterService.inflate(R.layout.doubt_channel_custom_message_layout, parent, false);
                viewHolder =  new ChattingAdapter.MyViewHolder(v);
                break;
            case CUSTOM_MESSAGE_TYPE:
                v = inflaterService.inflate(R.layout.doubt_custom_message_layout, parent, false);
                viewHolder =  new ChattingAdapter.MyViewHolder(v);
                break;

            case 1:
                v = inflaterService.inflate(R.layout.doubt_chat_message_view, parent, false);
                viewHolder = new ChatMessageViewHolder(v);
                break;
            case 0:
            default:
                v = inflaterService.inflate(R.layout.doubt_chat_message_view, parent, false);
                viewHolder = new ChatMessageViewHolder(v);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Types 3, 4 and 5 fall through to default and are left unbound.
        int type = getItemViewType(position);

        switch (type) {
            case DATE_TEMP_TYPE:
                renderDateView(viewHolder, position);
                break;

            case 0:
            case 1:
                renderChatMessageInView(viewHolder, position);
                break;

            default:
                break;
        }
    }

    /**
     * To render the date view/divider in the list view.
     *
     * @param viewHolder : ViewHolder Obj.
     */
    private void renderDateView(RecyclerView.ViewHolder viewHolder, int position) {
        Message message = getItem(position);
        DateViewHolder dateViewHolder = (DateViewHolder) viewHolder;
        // The pattern gives the full weekday name, short month, two-digit day and four-digit year,
        // formatted with the device's default locale and time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("EEEE, MMM dd, yyyy");

        Date date = new Date(message.getCreatedAtTime());
        // Messages created on the current day show "Today" instead of the full date.
        if(DateUtils.isSameDay(message.getCreatedAtTime())) {
            dateViewHolder.tvDate.setText("Today");
        }else{
            dateViewHolder.tvDate.setText(formatter.format(date));
        }
    }

    private void renderChatMessageInView(final RecyclerView.ViewHolder vh, final int position) {
        final Message message = getItem(position);
        final ChatMessageViewHolder viewHolder = (ChatMessageViewHolder)vh;

        // The text view is hidden first so that a recycled row does not keep an older message's
        // text when this message's body is empty.
        viewHolder.tvMessage.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(message.getMessage())) {
            viewHolder.tvMessage.setVisibility(View.VISIBLE);
            viewHolder.tvMessage.setText(message.getMessage());
        }

        // Each step sets its own views for this message, because the holder may have been bound to
        // a different message before.
        showDeliveryStatus(message, viewHolder);
        setChatItemAlignment(message, viewHolder, position);
        processAttachment(message, viewHolder);

    }

    private void processAttachment(final Message message, final ChatMessageViewHolder messageViewHolder){
        if (message.hasAttachment() ) {
            FileMeta fileMetas = message.getFileMetas();

            // All attachment views are reset first, and the branches below then reveal only what
            // this message needs, so no state carries over from a recycled row.
            messageViewHolder.media_thumb_container.setVisibility(View.VISIBLE);
            messageViewHolder.ivMediaThumb.setVisibility(View.GONE);
            messageViewHolder.media_progress.setVisibility(View.GONE);
            messageViewHolder.tvMedia_size.setVisibility(View.GONE);
            messageViewHolder.tvAttachedFile.setVisibility(View.GONE);


            // An outgoing message that is not canceled shows the progress bar while its upload
            // runs.
            if (message.isTypeOutbox() && !message.isCanceled()) {
                messageViewHolder.media_progress.setVisibility(message.isAttachmentUploadInProgress() ? View.VISIBLE : View.GONE);
            }
            // The branch order decides what is shown. Files already on the device are shown from
            // their local paths; uploads and downloads in progress keep the size hidden; only when
            // neither applies do the server metadata drive the size label and thumbnail.
            if (message.isAttachmentDownloaded()) {
                // Each local path is handled separately. Image files load into the single
                // thumbnail view, so a later image replaces an earlier one, and other files set
                // the file-name text.
                for(String filePath : message.getFilePaths()) {
                    String mimeType = FileUtils.getMimeType(filePath);
                    if (mimeType != null && mimeType.startsWith("image")) {
                        messageViewHolder.ivMediaThumb.setVisibility(View.VISIBLE);
                        // Clearing the drawable first stops a recycled row from briefly showing
                        // another message's image while Glide loads this one.
                        messageViewHolder.ivMediaThumb.setImageDrawable(null);
                        Uri uri = Uri.fromFile(new File(filePath));
                        Glide.with(context).load(uri).into(messageViewHolder.ivMediaThumb);
                    } else {
                        showAttachmentIconAndText(messageViewHolder.tvAttachedFile, message, mimeType);
                    }
                }
            } else if(message.isAttachmentUploadInProgress()){
                messageViewHolder.tvMedia_size.setVisibility(View.GONE);
            } else if(AttachmentManager.isAttachmentInProgress(message.getKeyString())){
                messageViewHolder.tvMedia_size.setVisibility(View.GONE);
            } else if (fileMetas != null) {
                messageViewHolder.tvMedia_size.setVisibility(View.VISIBLE);
                messageViewHolder.tvMedia_size.setText(fileMetas.getSizeInReadableFormat());
                String mimeType = FileUtils.getMimeType(fileMetas.getName());
                // Image and video content show the server thumbnail when one exists; any other
                // content type shows the file name instead.
                if (fileMetas.getContentType().contains("image") || fileMetas.getContentType().contains("video")) {
                    if (fileMetas.getThumbnailUrl() != null) {
                        messageViewHolder.ivMediaThumb.setVisibility(View.VISIBLE);
                        Glide.with(context).load(fileMetas.getThumbnailUrl()).into(messageViewHolder.ivMediaThumb);
                    }
                } else {
                    showAttachmentIconAndText(messageViewHolder.tvAttachedFile, message, mimeType);
                }
            }
            // Click handlers are attached for every attachment message, whichever branch ran
            // above.
            initImageClicks(message, messageViewHolder);
        }else{
            // Messages without an attachment hide the whole media area.
            messageViewHolder.media_thumb_container.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the attachment's file name and opens the downloaded file in an external app on click.
     */
    private void showAttachmentIconAndText(TextView tvAttachedFile, final Message message, final String mimeType){
        // With no metadata, the name is the part of the first local path after its last slash, so
        // "a/b/report.pdf" gives "report.pdf". Otherwise the metadata name is used, and failing
        // both the name is empty.
        String fileName = message.getFileMetas() == null && message.getFilePaths() != null ? message.getFilePaths().get(0).substring(message.getFilePaths().get(0).lastIndexOf("/") + 1) : message.getFileMetas() != null ? message.getFileMetas().getName() : "";
        tvAttachedFile.setText(fileName);
        tvAttachedFile.setVisibility(View.VISIBLE);
        tvAttachedFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Taps do nothing until the file is on the device.
                    if (message.isAttachmentDownloaded()) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri uri;
                        // From Nougat on, a content URI is built with FileProvider, because file
                        // URIs cannot be handed to other apps there. The authority is the value
                        // Utils.getMetaDataValue reads for the given key, plus ".provider".
                        if (Utils.hasNougat()) {
                            uri = FileProvider.getUriForFile(
                                    context,
                                    Utils.getMetaDataValue(context, "com.package.name") + ".provider",
                                    new File(message.getFilePaths().get(0)));
                        } else {
                            uri = Uri.fromFile(new File(message.getFilePaths().get(0)));
                        }

                        // The receiving app is granted read access so that it can open the content
                        // URI.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setDataAndType(uri, mimeType);
                        // resolveActivity checks that some installed app handles this URI and type
                        // before starting it; otherwise the user sees a toast.
                        if (intent.resolveActivity(context.getPackageManager()) != null) {
                            context.startActivity(intent);
                        }else{
                            Toast.makeText(context,"No application found to open this file",Toast.LENGTH_LONG)
                                    .show();
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    private void initImageClicks(final Message message, final ChatMessageViewHolder messageViewHolder) {
        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Messages whose content type is TEXT_URL ignore taps.
                if (message.getContentType() == Message.ContentType.TEXT_URL.getValue()) {
                    return;
                }
                // Without permission, the request goes through the listener, and the attachment is
                // handled only if the callback reports that permission was granted.
                if(mnStoragePermissionListener.isStoragePermissionGranted()){
                    handleAttachmentClicks(message, messageViewHolder);
                } else {
                    mnStoragePermissionListener.checkStoragePermission(new MNStoragePermission() {
                        @Override
                        public void onAction(boolean isGranted) {
                            if(isGranted)
                                handleAttachmentClicks(message, messageViewHolder);
                        }
                    });
                }

            }
        };

        // The same handler serves the thumbnail and the size label, which are the two tap targets
        // of an attachment.
        messageViewHolder.ivMediaThumb.setOnClickListener(onClickListener);
        messageViewHolder.tvMedia_size.setOnClickListener(onClickListener);
    }

    private void handleAttachmentClicks(Message message, final ChatMessageViewHolder messageViewHolder){
        // A downloaded attachment opens full screen; any other attachment starts a download whose
        // callbacks update this holder's progress bar and size label.
        if (message.isAttachmentDownloaded()) {
            showFullScreenImage(message);
        } else {
            ApplozicConversation.downloadMessage(context, message, new MediaDownloadProgressHandler() {
                @Override
                public void onDownloadStarted() {
                    messageViewHolder.media_progress.setVisibility(View.VISIBLE);
                    messageViewHolder.media_progress.setIndeterminate(true);
                    messageViewHolder.tvMedia_size.setVisibility(View.GONE);
                }

                @Override
                public void onProgressUpdate(int percentage, ApplozicException e) {
                    // Updates that carry an error are ignored. The first good update switches the
                    // bar from indeterminate to a 0 to 100 scale.
                    if (e == null) {
                        messageViewHolder.media_progress.setIndeterminate(false);
                        messageViewHolder.media_progress.setMax(100);
                        messageViewHolder.media_progress.setProgress(percentage);
                    }
                }

                @Override
                public void onCompleted(Message message, ApplozicException e) {
                    messageViewHolder.media_progress.setVisibility(View.GONE);
                    messageViewHolder.tvMedia_size.setVisibility(View.GONE);

                    // On success, the returned message replaces its entry in the list so the row
                    // rebinds in its downloaded state. On failure, the size label comes back as a
                    // retry target and any error text is shown as a toast, which needs the context
                    // to be a BaseActivity.
                    if (e == null && message != null) {
                        refreshMessage(message);
                    } else {
                        messageViewHolder.tvMedia_size.setVisibility(View.VISIBLE);
                        if (e != null) {
                            ((BaseActivity)context).showLongToast(e.getMessage());
                        }
                    }
                }
            });
        }
    }

    private void refreshMessage(Message message) {
        // indexOf relies on Message.equals. A matching entry is swapped in place and only that row
        // is redrawn; a message with no match is appended and the whole list is refreshed.
        int index = messageList.indexOf(message);
        if (index != -1) {
            messageList.remove(index);
            messageList.add(index, message);
            notifyItemChanged(index);
        } else {
            messageList.add(message);
            notifyDataSetChanged();
        }
    }

    private void showFullScreenImage(Message message) {
        try {
            // Only the first local path is checked, and files that are not images do nothing here.
            // Images go to FullScreenImageActivity as JSON under the "message_json" extra, which
            // needs the context to be a BaseActivity.
            String imageFile = message.getFilePaths().get(0);
            String mimeType = FileUtils.getMimeType(imageFile);
            if (mimeType != null && mimeType.startsWith("image")) {
                Intent intent = new Intent(context, FullScreenImageActivity.class);
                intent.putExtra("message_json", GsonUtils.getJsonFromObject(message, Message.class));
                ((BaseActivity)context).openActivity(intent);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void setChatItemAlignment(final Message message,
                                      final ChatMessageViewHolder viewHolder, int position){
        if (message.isTypeOutbox()) {
            viewHolder.ivUserImage.setVisibility(View.GONE);
            viewHolder.tvName.setVisibility(View.GONE);
            // A bubble that starts a run (the first item, or one whose previous item is on the
            // other side) gets the plain balloon, and a bubble that continues the same side's run
            // gets the _ext variant. For example, outgoing, outgoing, incoming gives plain, ext,
            // plain.
            if (position == 0 || messageList.get(position - 1).isTypeOutbox() != message.isTypeOutbox()) {
                // first message from me
                viewHolder.llChatItem.setBackgroundResource(R.drawable.balloon_outgoing_normal);
            } else {
                // same user's messages
                viewHolder.llChatItem.setBackgroundResource(R.drawable.balloon_outgoing_normal_ext);
            }
            ((LinearLayout.LayoutParams) viewHolder.llChatItem.getLayoutParams()).setMargins(96, 0, 8, 0);
            // Outgoing rows sit on the right with a 96 left margin; incoming rows mirror this with
            // 96 on the right. setMargins takes these values in pixels.
            viewHolder.llChatItemContainer.setGravity(Gravity.RIGHT);
        } else {
            viewHolder.ivUserImage.setVisibility(View.GONE);
            if (position != 0 && messageList.get(position - 1).isTypeOutbox() == message.isTypeOutbox()) {
                // same user's messages
                viewHolder.tvName.setVisibility(View.GONE);
                viewHolder.llChatItem.setBackgroundResource(R.drawable.balloon_incoming_normal_ext);
            } else {
                // first message from the other user
                viewHolder.tvName.setVisibility(View.GONE);
                // The sender's contact is looked up only for the first message of an incoming run,
                // and tvName stays hidden in both branches.
                Contact contact = appContactService.getContactById(message.getContactIds());
                viewHolder.tvName.setText(""+contact.getDisplayName());
                viewHolder.llChatItem.setBackgroundResource(R.drawable.balloon_incoming_normal);
            }
            ((LinearLayout.LayoutParams) viewHolder.llChatItem.getLayoutParams()).setMargins(8, 0, 96, 0);
            viewHolder.llChatItemContainer.setGravity(Gravity.LEFT);
        }
    }

    /**
     * Both sides show the formatted creation time at text size 12, and only outgoing messages show
     * a tick.
     */
    public void showDeliveryStatus(final Message message, final ChatMessageViewHolder messageViewHolder) {
        if (message.isTypeOutbox()) {
            messageViewHolder.tvTime.setText(DateUtils.getFormattedDate(message.getCreatedAtTime()));
            messageViewHolder.tvTime.setTextSize(12);

            messageViewHolder.ivTickMark.setVisibility(View.VISIBLE);
            // The tick shows the furthest state reached: pending until the server has the message,
            // then sent, delivered, or delivered and read, with read checked first.
            if (message.isSentToServer()) {
                if (message.isDeliveredAndRead()) {
                    messageViewHolder.ivTickMark.setImageResource(R.drawable.ic_message_read_24dp);
                } else if (message.getDelivered()) {
                    messageViewHolder.ivTickMark.setImageResource(R.drawable.ic_message_delivered_24dp);
                } else {
                    messageViewHolder.ivTickMark.setImageResource(R.drawable.ic_message_sent_24dp);
                }

            } else {
                messageViewHolder.ivTickMark.setImageResource(R.drawable.ic_message_pending_24dp);
            }

        } else {
            messageViewHolder.ivTickMark.setVisibility(View.GONE);
            messageViewHolder.tvTime.setText(DateUtils.getFormattedDate(message.getCreatedAtTime()));
            messageViewHolder.tvTime.setTextSize(12);
        }

    }

    /**
     * Appends to the same list the adapter reads, without any notify call, so the new rows appear
     * only once the RecyclerView is next told the data changed.
     */
    public void setList(List<Message> newlist) {
        messageList.addAll(newlist);
    }

    private Message getItem(int position) {
        return messageList.get(position);
    }

    @Override
    public int getItemCount() {
        return messageList.size();
    }

    @Override
    public int getItemViewType(int index) {
        // The checks run in order, so a message that is both custom and a video call gets type 3.
        // A null entry is treated as an incoming message, and the literals returned match the
        // constants above.
        Message message = getItem(index);
        if (message == null) {
            return 0;
        }
        if (message.isTempDateType()) {
            return 2;
        }
        if (message.isCustom()) {
            return 3;
        }

        if (message.isChannelCustomMessage()) {
            return 4;

        }

        if (message.isVideoCallMessage()) {
            return 5;

        }

        return message.isTypeOutbox() ? 1 : 0;
    }
}

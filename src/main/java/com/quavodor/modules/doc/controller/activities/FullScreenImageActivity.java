package com.quavodor.modules.doc.controller.activities;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.applozic.mobicomkit.api.conversation.Message;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.quavodor.R;
import com.quavodor.application.controller.BaseActivity;

import java.io.File;

/**
 * Shows a downloaded chat attachment image on its own. The message comes as the Gson JSON of an
 * Applozic Message under "message_json"; its first local file path is the image.
 */
public class FullScreenImageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.full_screen_image_activity);
        ImageView ivFullScreenImage = findViewById(R.id.ivFullScreenImage);
        findViewById(R.id.ivClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        String imagePath = getImagePath(getIntent().getStringExtra("message_json"));
        if (TextUtils.isEmpty(imagePath) || !new File(imagePath).exists()) {
            showShortToast("Image not found");
            finish();
            return;
        }
        Glide.with(this).load(Uri.fromFile(new File(imagePath))).into(ivFullScreenImage);
    }

    /**
     * Null when the JSON is missing, unreadable or the message has no local file.
     */
    private String getImagePath(String messageJson) {
        if (TextUtils.isEmpty(messageJson)) {
            return null;
        }
        try {
            Message message = new Gson().fromJson(messageJson, Message.class);
            if (message == null || message.getFilePaths() == null || message.getFilePaths().isEmpty()) {
                return null;
            }
            return message.getFilePaths().get(0);
        } catch (JsonParseException e) {
            e.printStackTrace();
            return null;
        }
    }
}

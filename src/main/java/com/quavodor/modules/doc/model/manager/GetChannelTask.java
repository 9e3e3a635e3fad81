/*
 * Looks up a chat channel by client group id on a background thread through
 * ChannelService.getChannelInfo, then hands the result to a listener on the main thread in
 * onPostExecute. The service, id and listener are fixed at construction, and since an AsyncTask
 * instance runs only once, each instance serves one lookup.
 */
package com.quavodor.modules.doc.model.manager;

import android.os.AsyncTask;

import com.applozic.mobicomkit.channel.service.ChannelService;
import com.applozic.mobicommons.people.channel.Channel;

public class GetChannelTask extends AsyncTask<Void,Void,Channel> {

    private ChannelService channelService;
    private String clientGroupId;

    public interface GetChannelTaskListener {
        void onChannelResult(Channel channel);
    }

    private GetChannelTaskListener getChannelTaskListener;

    public GetChannelTask(ChannelService channelService, String clientGroupId,  GetChannelTaskListener getChannelTaskListener){
        this.channelService = channelService;
        this.clientGroupId = clientGroupId;
        this.getChannelTaskListener = getChannelTaskListener;
    }

    @Override
    protected Channel doInBackground(Void... params) {
        return channelService.getChannelInfo(clientGroupId);
    }

    @Override
    protected void onPostExecute(Channel channel) {
        super.onPostExecute(channel);
        getChannelTaskListener.onChannelResult(channel);
    }
}

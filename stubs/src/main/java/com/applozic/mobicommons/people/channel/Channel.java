// Stand-in for the Applozic chat SDK: a group conversation on the chat server, as
// ChannelService.getChannelInfo reads it.
package com.applozic.mobicommons.people.channel;

import com.applozic.mobicommons.people.contact.Contact;

import java.util.List;

public class Channel {

    private String clientGroupId;
    private String name;
    private List<Contact> members;
}

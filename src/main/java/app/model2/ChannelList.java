/*
 * Binds Envelope to the inner Channel class, which declares no fields.
 */
package app.model2;

import model2.Envelope;

public class ChannelList extends Envelope<ChannelList.Channel> {

    public class Channel {
    }

}

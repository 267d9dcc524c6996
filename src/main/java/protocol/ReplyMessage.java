package protocol;

public class ReplyMessage {

    public String type;

    public String playerId;

    public ReplyMessage(String type, String playerId) {
        this.type = type;
        this.playerId = playerId;
    }
}

/*
 * Holds a reply as a type string and a body string.
 */
package protocol;

public class ReplyMessage {

    public String type;

    public String body;

    public ReplyMessage(String type, String body) {
        this.type = type;
        this.body = body;
    }
}

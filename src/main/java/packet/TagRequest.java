/*
 * A request body holding a list of tag strings.
 */
package packet;

import java.util.List;

public class TagRequest {

    public List<String> tags;
}

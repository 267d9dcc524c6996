/*
 * Request whose data carries one icon string, allocated with the request.
 */
package request;

public class ConsumeRequest {

    public Data data = new Data();

    public static class Data {
        public String icon;
    }
}

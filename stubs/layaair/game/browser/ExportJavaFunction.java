package layaair.game.browser;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the LayaAir engine's script bridge: CallBackToJS records each callback, as
 * {callback object, method name, value}, so a run can print them.
 */
public class ExportJavaFunction {

    public static final List<Object[]> callbacks = new ArrayList<>();

    public static void CallBackToJS(Object callback, String method, Object value) {
        callbacks.add(new Object[]{callback, method, value});
    }
}

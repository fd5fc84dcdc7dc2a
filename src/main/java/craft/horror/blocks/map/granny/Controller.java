/*
 * Stores the chosen ad type in Ad's shared static field, then starts the given activity from the
 * given context.
 */
package craft.horror.blocks.map.granny;

import android.content.Context;
import android.content.Intent;

public class Controller {
    static void startWithAdActivity(String adType, Context context, Class activityClass){
        Ad.setAdType(adType);
        Intent intent = new Intent(context, activityClass);
        context.startActivity(intent);
    }
}

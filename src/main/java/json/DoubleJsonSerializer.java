/*
 * Adapts Gson's raw JsonSerializer to two double-formatting routines chosen by a fixed mode. Mode
 * 0 delegates to V2rayConfig.serializeDouble and any other mode to
 * AngConfigManager.serializeDouble. The two static instances cover both modes.
 */
package json;

import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.v2ray.ang.dto.V2rayConfig;
import com.v2ray.ang.util.AngConfigManager;

import java.lang.reflect.Type;

public final class DoubleJsonSerializer implements JsonSerializer {
	
	public static final DoubleJsonSerializer v2raySerializer = new DoubleJsonSerializer(0);
	public static final DoubleJsonSerializer angSerializer = new DoubleJsonSerializer(1);
	
    public final int mode;
    
    public DoubleJsonSerializer(int mode) {
        this.mode = mode;
    }
    
    @Override
    public final JsonElement serialize(Object value, Type typeOfSrc, JsonSerializationContext context) {
        switch(mode) {
            case 0:
                // The cast requires registration for Double; any other value type throws
                // ClassCastException.
                return V2rayConfig.serializeDouble((Double) value, typeOfSrc, context);
            default:
                return AngConfigManager.serializeDouble((Double) value, typeOfSrc, context);
        }
    }
}

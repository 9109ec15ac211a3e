/*
 * Checks that both serializer instances of DoubleJsonSerializer, registered with Gson for Double,
 * write 3.0 as 3 and leave 2.5 as it is.
 */
package json;

import static org.junit.Assert.assertEquals;

import com.google.gson.GsonBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@LazyApplication(LazyApplication.LazyLoad.ON) // no app: none is needed
@RunWith(RobolectricTestRunner.class)
public class DoubleJsonSerializerTest {

    @Test
    public void bothModesWriteWholeDoublesAsIntegers() {
        for (DoubleJsonSerializer serializer : new DoubleJsonSerializer[]{DoubleJsonSerializer.v2raySerializer, DoubleJsonSerializer.angSerializer}) {
            // A Double[] makes Gson apply the Double adapter to each element, so one call covers
            // both the whole and the fractional case.
            String json = new GsonBuilder().registerTypeAdapter(Double.class, serializer).create().toJson(new Double[]{3.0, 2.5});
            assertEquals("[3,2.5]", json);
        }
    }
}

// Plain stand-in for the ad/stats toolkit's request body (stats toolkit): a content type and bytes to write.
package sdk.toolkit.core.lib.net.http.request.body;

import java.io.IOException;
import java.io.OutputStream;

public abstract class RequestBody {

    public static final class MediaType {

        public final String value;

        public MediaType(String value) {
            this.value = value;
        }
    }

    public abstract MediaType contentType();

    public abstract void writeTo(OutputStream out) throws IOException;
}

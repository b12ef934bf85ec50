// Stand-in for ImagePicker (com.lzy.imagepicker), not served by any registry: a picked image.
package com.lzy.imagepicker.bean;

import java.io.Serializable;

public class ImageItem implements Serializable {
    public String name;
    /** Absolute path of a readable local file. */
    public String path;
    public long size;
    public String mimeType;
    public long addTime;
}

// Plain stand-in for the ShareSDK QZone platform (sharing service): its name.
package cn.sharesdk.tencent.qzone;

public class QZone {

    public static final String NAME = "QZone";
}

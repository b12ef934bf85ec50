// Plain stand-in for the ShareSDK QQ platform (sharing service): its name.
package cn.sharesdk.tencent.qq;

public class QQ {

    public static final String NAME = "QQ";
}

// Plain stand-in for the ShareSDK Wechat platform (sharing service): its name.
package cn.sharesdk.wechat.friends;

public class Wechat {

    public static final String NAME = "Wechat";
}

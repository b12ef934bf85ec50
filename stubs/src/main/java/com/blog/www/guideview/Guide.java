// Stand-in for GuideView (com.blog.www.guideview), not served by any registry: the guide overlay type; the app only declares an unused field of it.
package com.blog.www.guideview;

public class Guide {
}

// Stand-in for BadgeView (q.rorbin.badgeview), not served by any registry: the badge interface.
package q.rorbin.badgeview;

public interface Badge {
    Badge setBadgeNumber(int badgeNumber);

    Badge setBadgeGravity(int gravity);

    Badge setShowShadow(boolean showShadow);

    Badge setBadgeTextSize(float size, boolean isSpValue);

    void hide(boolean animate);
}

// Stand-in for FlycoTabLayout (com.flyco.tablayout), not served by any registry: data of one tab.
package com.flyco.tablayout.listener;

public interface CustomTabEntity {
    String getTabTitle();

    int getTabSelectedIcon();

    int getTabUnselectedIcon();
}

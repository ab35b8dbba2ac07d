// Stand-in for the Baidu update SDK's UICheckUpdateCallback (com.baidu.autoupdatesdk): told when
// an update check ends.
package com.baidu.autoupdatesdk;

public interface UICheckUpdateCallback {
    void onCheckComplete();
}

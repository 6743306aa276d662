// Stand-in for com.siem.ms7.SeparatorKey of the app-protection runtime (not served): names the runtime
// entry it stands for; the stand-in runtime (android.support.v4.soft.D) runs none of them.
package com.siem.ms7;

public class SeparatorKey {
    public String key() {
        return "SeparatorKey";
    }
}

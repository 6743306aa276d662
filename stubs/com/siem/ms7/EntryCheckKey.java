// Stand-in for com.siem.ms7.EntryCheckKey of the app-protection runtime (not served): names the runtime
// entry it stands for; the stand-in runtime (android.support.v4.soft.D) runs none of them.
package com.siem.ms7;

public class EntryCheckKey {
    public String key() {
        return "EntryCheckKey";
    }
}

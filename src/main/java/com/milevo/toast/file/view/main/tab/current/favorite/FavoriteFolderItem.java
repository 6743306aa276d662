package com.milevo.toast.file.view.main.tab.current.favorite;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

/**
 * Public setters go through the interface accessors rather than the fields, so a Realm proxy
 * subclass that overrides those accessors sees every read and write.
 */
public class FavoriteFolderItem extends RealmObject {

    private boolean selected;
    private String folderPath;
    private int position;

    public FavoriteFolderItem() {
        // A Realm proxy instance needs its object context injected before any accessor runs; plain
        // instances skip this.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getFolderPath() {
        return Q0();
    }

    public void setSelected(boolean selected) {
        H0(selected);
    }

    public void setPosition(int position) {
        e0(position);
    }

    public void setFolderPath(String folderPath){
        W1(folderPath);
    }


    public boolean G1() {
        return selected;
    }

    public void H0(boolean selected) {
        this.selected = selected;
    }

    public String Q0() {
        return folderPath;
    }

    public void W1(String path) {
        this.folderPath = path;
    }

    public void e0(int position) {
        this.position = position;
    }

    public int f0() {
        return position;
    }
}

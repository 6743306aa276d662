/*
 * Realm-stored record of one favorite folder: its path, a selected flag and a position. The public
 * setters and getFolderPath go through the realmGet$/realmSet$ accessors instead of the fields,
 * since a Realm proxy subclass overrides those accessors to read and write the database for a
 * managed object. The constructor asks such a proxy instance to inject its object context.
 */
package com.milevo.toast.file.view.main.tab.current.favorite;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

public class FavoriteFolderItem extends RealmObject {

    private boolean selected;
    private String folderPath;
    private int position;

    public FavoriteFolderItem() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getFolderPath() {
        return realmGet$folderPath();
    }

    public void setSelected(boolean selected) {
        realmSet$selected(selected);
    }

    public void setPosition(int position) {
        realmSet$position(position);
    }

    public void setFolderPath(String folderPath){
        realmSet$folderPath(folderPath);
    }


    public boolean realmGet$selected() {
        return selected;
    }

    public void realmSet$selected(boolean selected) {
        this.selected = selected;
    }

    public String realmGet$folderPath() {
        return folderPath;
    }

    public void realmSet$folderPath(String path) {
        this.folderPath = path;
    }

    public void realmSet$position(int position) {
        this.position = position;
    }

    public int realmGet$position() {
        return position;
    }
}

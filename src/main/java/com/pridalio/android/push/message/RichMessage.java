/*
 * Assembles the optional parts of a rich push message (group, large icon, media and buttons) from
 * one JSON object. Each part is handed to its own from factory, and the result is passed between
 * components as a Parcelable. A part that is absent or fails its own validation is left null, so
 * one bad part never discards the others. Parceling writes each part in a fixed order and reads
 * the button list back through the button creator.
 */
package com.pridalio.android.push.message;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 다양한 Rich Push Message 표시를 위함 모델 클래스
 */
public class RichMessage implements Parcelable {
    @Nullable
    private GroupInfo group;

    @Nullable
    private LargeIconInfo largeIcon;

    @Nullable
    private MediaInfo media;

    @Nullable
    private List<ButtonInfo> buttons;

    public RichMessage(@Nullable GroupInfo group, @Nullable LargeIconInfo largeIcon,
                       @Nullable MediaInfo media, @Nullable List<ButtonInfo> buttons) {
        this.group = group;
        this.largeIcon = largeIcon;
        this.media = media;
        this.buttons = buttons;
    }

    /**
     * Returns null only for a null input; otherwise it builds an instance even when every part is
     * null. A key whose value is not an object makes optJSONObject return null, which the part's
     * factory turns into a null part; for example, "group":"x" gives a null group.
     */
    @Nullable
    public static RichMessage from(@Nullable JSONObject richMessage) {

        if (richMessage == null) {
            return null;
        }

        GroupInfo group = null;
        // Each part is looked up with has first, so a missing key skips the factory call and
        // leaves the part null.
        if (richMessage.has("group")) {
            JSONObject groupData = richMessage.optJSONObject("group");
            group = GroupInfo.from(groupData);
        }

        LargeIconInfo largeIcon = null;
        if (richMessage.has("largeIcon")) {
            JSONObject largeIconData = richMessage.optJSONObject("largeIcon");
            largeIcon = LargeIconInfo.from(largeIconData);
        }

        MediaInfo media = null;
        if (richMessage.has("media")) {
            JSONObject mediaData = richMessage.optJSONObject("media");
            media = MediaInfo.from(mediaData);
        }

        List<ButtonInfo> buttons = null;
        // A buttons array yields a list, possibly empty, while an absent or non-array key leaves
        // buttons null. Entries that are not objects or that fail ButtonInfo.from are dropped; for
        // example, three entries with one unknown buttonType give a list of two.
        if (richMessage.optJSONArray("buttons") != null) {
            JSONArray buttonsData = richMessage.optJSONArray("buttons");
            buttons = new ArrayList<>();
            for (int i = 0; i < buttonsData.length(); i++) {
                ButtonInfo button = ButtonInfo.from(buttonsData.optJSONObject(i));
                if (button != null) {
                    buttons.add(button);
                }
            }
        }

        return new RichMessage(group, largeIcon, media, buttons);
    }

    @Nullable
    public List<ButtonInfo> getButtons() {
        return buttons;
    }

    @Nullable
    public GroupInfo getGroup() {
        return group;
    }

    @Nullable
    public LargeIconInfo getLargeIcon() {
        return largeIcon;
    }

    @Nullable
    public MediaInfo getMedia() {
        return media;
    }

    @Override
    @NonNull
    public String toString() {
        return "RichMessage{" +
                "group=" + group +
                ", largeIcon=" + largeIcon +
                ", media=" + media +
                ", buttons=" + buttons +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Null parts can be written because writeParcelable and writeTypedList record nulls. The order
     * group, icon, media, buttons must match the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(group, flags);
        dest.writeParcelable(largeIcon, flags);
        dest.writeParcelable(media, flags);
        dest.writeTypedList(buttons);
    }

    protected RichMessage(Parcel in) {
        group = in.readParcelable(GroupInfo.class.getClassLoader());
        largeIcon = in.readParcelable(LargeIconInfo.class.getClassLoader());
        media = in.readParcelable(MediaInfo.class.getClassLoader());
        // The list is created here and filled by readTypedList, so an unparceled message always
        // has a non-null button list.
        buttons = new ArrayList<>();
        in.readTypedList(buttons, ButtonInfo.CREATOR);
    }

    public static final Parcelable.Creator<RichMessage> CREATOR
            = new Parcelable.Creator<RichMessage>() {
        @Override
        public RichMessage createFromParcel(Parcel in) {
            return new RichMessage(in);
        }

        @Override
        public RichMessage[] newArray(int size) {
            return new RichMessage[size];
        }
    };
}
